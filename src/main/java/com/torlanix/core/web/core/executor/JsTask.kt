package com.torlanix.core.web.core.executor

/** A script run in the page, and what to do with its result. */
interface JsTask {
    fun getScript(): String
    fun onResult(result: String?)
}
