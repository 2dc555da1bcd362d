package com.torlanix.web.nywebview.back

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import com.torlanix.core.web.core.NyWebController
import com.torlanix.core.web.jsievent.setapp.HeaderBackAction

/**
 * Back goes back in the web view's history while it has one; otherwise the press is passed on to
 * the dispatcher's other callbacks.
 */
class WebViewBackHandler(
    private val webController: NyWebController,
    private val dispatcher: OnBackPressedDispatcher,
) {
    private var goBackAction: () -> Unit = { webController.goBack() }

    /** The page's choice of back (SetHeaderBackActionEvent): Close skips the page's history. */
    private var backAction = HeaderBackAction.JsiBack

    fun setBackAction(action: HeaderBackAction) {
        backAction = action
    }

    fun setGoBackAction(action: () -> Unit) {
        goBackAction = action
    }

    /** Asked in turn, before the default going back, whether they take this back press. */
    private val interceptors = mutableListOf<WebViewBackInterceptor>()

    fun addInterceptor(webViewBackInterceptor: WebViewBackInterceptor) {
        interceptors.add(webViewBackInterceptor)
    }

    fun backPressedCallback(): OnBackPressedCallback = backPressedCallback

    val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (backAction == HeaderBackAction.JsiBack && webController.canGoBack()) {
                if (interceptors.none { it.intercept(webController) }) goBackAction()
            } else {
                // Disabled while re-dispatching, so the next callback gets this press.
                isEnabled = false
                dispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }
}
