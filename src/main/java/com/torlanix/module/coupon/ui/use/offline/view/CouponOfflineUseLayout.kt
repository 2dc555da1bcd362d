/*
 * Fills an inflated coupon card from the outputs of the offline-use view model. bindData sets the
 * descriptive text and the status line, setupBarcode sets the code and its barcode image, and
 * setCouponVerifiedInfo reveals the redeem time. Each setter writes only its own views, so the
 * three can run in any order and run again each time the LiveData emits.
 */
package com.torlanix.module.coupon.ui.use.offline.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.torlanix.base.utils.datetimeformatter.DateTimeFormatter
import com.torlanix.memberzone.createBarCode
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponBarcodesDataWrapper
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponVerifiedDetailDataWrapper
import com.torlanix.module.coupon.ui.use.offline.wrapper.LegacyCouponVerificationType

/** The coupon as shown at the counter: what it is, its code (as a barcode when the POS scans it) and its redeem state. */
class CouponOfflineUseLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * This block must stay above the view properties: it inflates and attaches the content first,
     * and the findViewById lookups below would fail at construction without it.
     */
    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.coupon_offline_use_content, this, true)
    }

    private val title: TextView = findViewById(R.id.coupon_offline_use_title)
    private val subtitle: TextView = findViewById(R.id.coupon_offline_use_subtitle)
    private val store: TextView = findViewById(R.id.coupon_offline_use_store)
    private val period: TextView = findViewById(R.id.coupon_offline_use_period)
    private val status: TextView = findViewById(R.id.coupon_offline_use_status)
    private val barcode: ImageView = findViewById(R.id.coupon_offline_use_barcode)
    private val code: TextView = findViewById(R.id.coupon_offline_use_code)
    private val verified: TextView = findViewById(R.id.coupon_offline_use_verified)

    /**
     * A null subtitle, store or period clears that text view, and the status line depends only on
     * isRedeemed.
     */
    fun bindData(data: CouponOfflineUseDisplayData, isRedeemed: Boolean) {
        title.text = data.title
        subtitle.text = data.subtitle
        store.text = data.storeName
        period.text = data.usePeriod
        status.setText(if (isRedeemed) R.string.coupon_offline_use_redeemed else R.string.coupon_offline_use_show_code)
    }

    fun setCouponVerifiedInfo(detail: CouponVerifiedDetailDataWrapper) {
        // This only ever makes the view visible and nothing here hides it, so once it is set it
        // stays shown for the life of the view.
        verified.visibility = View.VISIBLE
        verified.text = context.getString(R.string.coupon_offline_use_verified_at, DateTimeFormatter.format(detail.verifiedAt))
    }

    fun setupBarcode(data: CouponBarcodesDataWrapper) {
        code.text = data.code
        // An image is drawn only for POSScan with a non-empty code; App coupons and empty codes
        // show the text code alone, with the image hidden.
        val scanned = data.verificationType == LegacyCouponVerificationType.POSScan && data.code.isNotEmpty()
        barcode.visibility = if (scanned) View.VISIBLE else View.GONE
        // Encoded as CODE_128, with a width of 600 and a height of 160 passed to createBarCode.
        if (scanned) barcode.setImageBitmap(createBarCode(data.code, BarcodeFormat.CODE_128, 600, 160))
    }
}
