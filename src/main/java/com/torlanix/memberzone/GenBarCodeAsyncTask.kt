package com.torlanix.memberzone

import android.graphics.Bitmap
import android.os.AsyncTask
import com.google.zxing.BarcodeFormat
import com.torlanix.event.ErrorHandle
import com.torlanix.event.GenBarCodeEvent
import org.greenrobot.eventbus.EventBus

/**
 * Draws a [format] barcode of the given code, [width] x [height] pixels, black on white, off the
 * main thread; posts GenBarCodeEvent with it, or ErrorHandle when the code cannot be encoded.
 */
@Suppress("DEPRECATION")
class GenBarCodeAsyncTask(private val width: Int, private val height: Int, private val format: BarcodeFormat) :
    AsyncTask<String, Void, Bitmap?>() {
    private var code: String? = null
    private var error: Throwable? = null

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: String?): Bitmap? {
        code = params.firstOrNull()
        return try {
            createBarCode(code, format, width, height)
        } catch (e: Exception) {
            error = e
            null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: Bitmap?) {
        EventBus.getDefault().post(if (result != null) GenBarCodeEvent(code, result) else ErrorHandle(error))
    }
}
