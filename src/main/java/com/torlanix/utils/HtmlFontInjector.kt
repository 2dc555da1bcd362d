package com.torlanix.utils

import android.content.Context
import android.webkit.WebView

/** Gives HTML content the app's text font and size before it is shown in a web view. */
object HtmlFontInjector {
    @JvmStatic
    fun injectFont(context: Context, content: String?): String {
        val size = context.resources.configuration.fontScale * 100
        return "<style>body{font-family:sans-serif;font-size:${size.toInt()}%;word-wrap:break-word;}</style>" + content.orEmpty()
    }
}

/** Shows [html] with the app's font. */
fun WebView.injectHtmlFont(context: Context, html: String, mimeType: String, encoding: String) {
    loadDataWithBaseURL(null, HtmlFontInjector.injectFont(context, html), mimeType, encoding, null)
}

/** Shows [html] in [webView] with the app's font. */
fun loadHtmlWithFont(webView: WebView, context: Context, html: String?, mimeType: String, encoding: String) =
    webView.injectHtmlFont(context, html.orEmpty(), mimeType, encoding)
