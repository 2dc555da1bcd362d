package com.torlanix.web.nywebview.back

import com.torlanix.core.web.core.NyWebController

/** Takes a back press on a web page that has history; true: handled, nothing else runs. */
fun interface WebViewBackInterceptor {
    fun intercept(webController: NyWebController): Boolean
}
