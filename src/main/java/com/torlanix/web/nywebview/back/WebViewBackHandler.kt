package com.torlanix.web.nywebview.back

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import com.torlanix.core.web.core.NyWebController

/**
 * Back goes back in the web view's history while it has one; otherwise the press is passed on to
 * the dispatcher's other callbacks.
 */
class WebViewBackHandler(
    private val controller: NyWebController,
    private val dispatcher: OnBackPressedDispatcher,
) {
    private var goBackAction: () -> Unit = { controller.goBack() }

    fun setGoBackAction(action: () -> Unit) {
        goBackAction = action
    }

    val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (controller.canGoBack()) {
                goBackAction()
            } else {
                // Disabled while re-dispatching, so the next callback gets this press.
                isEnabled = false
                dispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }
}
