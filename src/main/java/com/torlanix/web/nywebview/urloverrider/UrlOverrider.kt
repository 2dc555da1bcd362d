package com.torlanix.web.nywebview.urloverrider

/** Takes over a link the web view is about to open; true: handled, the web view does not load it. */
fun interface UrlOverrider {
    fun overrideUrl(url: String): Boolean
}
