/*
 * Answers the page's launchGooglePay by starting TapPayHandler; each time it calls back, a script
 * hands the answer to the page.
 */
package com.torlanix.module.shoppingcart.v2.payment.googlepay

import android.app.Activity
import com.google.gson.JsonObject
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.core.web.core.executor.JsTask
import com.torlanix.module.shoppingcart.v2.payment.googlepay.handler.TapPayHandler
import com.torlanix.web.nywebview.jsireceiver.GsonJsiReceiver

/** The page asks to pay with Google Pay: TapPay's answer goes back to the page's onGooglePayResult(answer). */
class LaunchGooglePay(
    private val activity: Activity,
    private val googlePayOnActivityResultProcessor: TapPayHandler.GooglePayOnActivityResultProcessor,
) : GsonJsiReceiver<JsonObject>("launchGooglePay", JsonObject::class.java) {
    override fun onReceive(scope: NyWebControllerScope, data: JsonObject?, requestCode: String?): String? {
        TapPayHandler(activity, googlePayOnActivityResultProcessor).launch { answer ->
            scope.executeJs(object : JsTask {
                // The answer is a JSON object string built by TapPayHandler.answer, so it goes in
                // unquoted as an object literal; the && guard skips the call when the page defines
                // no handler.
                override fun getScript(): String = "window.onGooglePayResult && window.onGooglePayResult($answer)"

                override fun onResult(result: String?) = Unit
            })
        }
        return null
    }
}
