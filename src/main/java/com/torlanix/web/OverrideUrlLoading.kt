package com.torlanix.web

import android.app.Activity
import android.webkit.WebView

/** What a web page does with a link it opens, instead of loading it as is. */
fun interface OverrideUrlLoading {
    @Throws(Exception::class)
    fun handleUrl(activity: Activity?, fragment: WebViewWithControlsFragment?, view: WebView, url: String)
}
