package com.torlanix.module.shoppingcart.v2.payment.googlepay.handler

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import tech.cherri.tpdirect.api.TPDGooglePay

/**
 * Google Pay through TapPay: first asks whether Google Pay is ready; [onResult] gets the page's
 * answer ({status, message}). A payment sheet's result comes back through [GooglePayOnActivityResultProcessor].
 */
class TapPayHandler(private val activity: Activity, private val processor: GooglePayOnActivityResultProcessor) {
    fun launch(onResult: (String) -> Unit) {
        TPDGooglePay(activity).isGooglePayAvailable { isReadyToPay, msg ->
            if (!isReadyToPay) {
                onResult(answer("unavailable", msg))
            } else {
                processor.pending = onResult
            }
        }
    }

    /** Hands the activity results of the Google Pay sheet to the page that asked; other request codes are ignored. */
    class GooglePayOnActivityResultProcessor {
        internal var pending: ((String) -> Unit)? = null

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != REQUEST_CODE) return
            val callback = pending ?: return
            pending = null
            // Without a TapPay prime nothing is paid: a closed sheet is a cancel, anything else a failure.
            callback(answer(if (resultCode == Activity.RESULT_CANCELED) "cancel" else "fail", null))
        }
    }

    companion object {
        const val REQUEST_CODE = 991

        fun answer(status: String, message: String?): String =
            JsonObject().apply { addProperty("status", status); addProperty("message", message) }.toString()
    }
}
