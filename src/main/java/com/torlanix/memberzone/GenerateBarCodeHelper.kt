/*
 * Builds alert dialogs that show the member code, or the saved e-invoice carrier, as a CODE_128
 * barcode drawn on the calling thread. showBarCode and showInvoiceCarrierBarcode both build their
 * dialog through codeDialog. When there is nothing to encode, codeDialog shows a message instead
 * of a barcode. invoiceCarrierEnabled, set through enableInvoiceCarrier before showBarCode,
 * decides whether the member dialog gets a button that opens the carrier dialog. createBarCode
 * turns the encoder's bit matrix into a bitmap, and the background task uses it too.
 */
package com.torlanix.memberzone

import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.torlanix.R
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.settings.NySetting

/** Shows the member's code as a barcode, to scan at the counter; it needs no network. */
class GenerateBarCodeHelper {

    /**
     * Starts true, so the carrier button is offered unless a caller turns it off.
     */
    private var invoiceCarrierEnabled = true

    /** Whether the member barcode dialog also offers the invoice carrier's barcode. */
    fun enableInvoiceCarrier(enabled: Boolean) {
        invoiceCarrierEnabled = enabled
    }

    fun showBarCode(activity: FragmentActivity) {
        val builder = codeDialog(activity, R.string.member_barcode_title, MemberStorage.getMemberCode(), R.string.member_barcode_empty)
        // The button needs both the flag and a non-empty saved carrier. It passes null, so the
        // carrier dialog reads the saved value itself.
        if (invoiceCarrierEnabled && NySetting(activity).invoiceCarrier.isNotEmpty()) {
            builder.setNeutralButton(R.string.invoice_carrier_title) { _, _ -> showInvoiceCarrierBarcode(activity, null) }
        }
        builder.show()
    }

    /** The e-invoice carrier (the given one, or the member's saved one) as a barcode. */
    fun showInvoiceCarrierBarcode(activity: FragmentActivity, carrier: String?) {
        val code = carrier ?: NySetting(activity).invoiceCarrier
        codeDialog(activity, R.string.invoice_carrier_title, code, R.string.invoice_carrier_empty).show()
    }

    private fun codeDialog(activity: FragmentActivity, title: Int, code: String, emptyMessage: Int): AlertDialog.Builder {
        val builder = AlertDialog.Builder(activity).setTitle(title).setPositiveButton(R.string.ok, null)
        // An empty code never reaches the encoder; the given empty message shows instead.
        if (code.isEmpty()) {
            builder.setMessage(emptyMessage)
        } else {
            // The barcode is three quarters of the screen width and a third of that high: a
            // 1080-pixel-wide screen gives 810 x 270.
            val width = activity.resources.displayMetrics.widthPixels * 3 / 4
            val content = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                addView(ImageView(activity).apply { setImageBitmap(createBarCode(code, BarcodeFormat.CODE_128, width, width / 3)) })
                addView(TextView(activity).apply { text = code })
            }
            builder.setView(content)
        }
        return builder
    }
}

/** A barcode of [code] in [format], black bars on white. */
fun createBarCode(code: String?, format: BarcodeFormat, width: Int, height: Int): Bitmap {
    val matrix = MultiFormatWriter().encode(code, format, width, height)
    // Pixels are filled row by row: index i is column i % width and row i / width, so with a
    // matrix 810 wide, i = 811 is (1, 1). The bitmap takes the matrix's size, not the requested
    // one.
    val pixels = IntArray(matrix.width * matrix.height) { i ->
        if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}
