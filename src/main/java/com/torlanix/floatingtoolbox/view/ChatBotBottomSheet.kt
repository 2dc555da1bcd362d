/*
 * Shows a composable column with a close button above a full-size WebView that loads the shop's
 * chat bot page. The button only calls onCloseWebView, so hiding the sheet is left to the caller.
 */
package com.torlanix.floatingtoolbox.view

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2

/** The shop's chat bot page (…/V2/ChatBot?<path>) with a close button. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun ChatBotBottomSheet(onCloseWebView: () -> Unit, path: String?) {
    val url = "https://${NyConfigV2.getWebHost()}/V2/ChatBot" + (path?.let { "?$it" } ?: "")
    Column(Modifier.fillMaxWidth()) {
        TextButton(onClick = onCloseWebView) { Text(stringResource(R.string.menu_web_close)) }
        // The factory runs only when the view is first created and there is no update block, so a
        // later change of path does not reload the page.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    // A plain WebViewClient keeps followed links inside this WebView instead of
                    // handing them to a browser.
                    webViewClient = WebViewClient()
                    loadUrl(url)
                }
            },
        )
    }
}
