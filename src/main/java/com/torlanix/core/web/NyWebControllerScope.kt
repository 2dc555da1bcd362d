package com.torlanix.core.web

import com.torlanix.core.web.core.executor.JsTask

/** What a page bridge may do with its web view. */
interface NyWebControllerScope {
    fun executeJs(task: JsTask)
    fun loadUrl(url: String)
    fun clearHistory()
}
