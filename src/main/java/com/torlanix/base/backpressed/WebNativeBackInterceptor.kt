package com.torlanix.base.backpressed

import com.google.gson.Gson
import com.torlanix.core.web.core.NyWebController
import com.torlanix.core.web.core.executor.JsTask
import com.torlanix.core.web.jstask.BackPressedResult
import com.torlanix.web.nywebview.back.WebViewBackInterceptor

/**
 * Asks the page first (its onAppBackPressed(), answering a BackPressedResult): unless the page
 * says it handled back itself (shouldOverride true), [goBack] runs. It takes every back press.
 */
class WebNativeBackInterceptor(private val goBack: () -> Unit) : WebViewBackInterceptor {
    override fun intercept(webController: NyWebController): Boolean {
        webController.executeJsExecutor(object : JsTask {
            override fun getScript(): String = "(window.onAppBackPressed ? window.onAppBackPressed() : null)"

            override fun onResult(result: String?) {
                val answer = runCatching { Gson().fromJson(result, BackPressedResult::class.java) }.getOrNull()
                if (answer?.shouldOverride != true) goBack()
            }
        })
        return true
    }
}
