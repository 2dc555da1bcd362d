package com.torlanix.web.webStrategy

import android.app.Activity
import android.webkit.WebView
import com.torlanix.web.OverrideUrlLoading
import com.torlanix.web.WebViewWithControlsFragment

/** Loads the link in the same web view. */
class WebFlowJustLoadUrl : OverrideUrlLoading {
    override fun handleUrl(activity: Activity?, fragment: WebViewWithControlsFragment?, view: WebView, url: String) {
        view.loadUrl(url)
    }
}
