/*
 * Hosts a WebView page whose start URL comes from the route args, or a config default, with a
 * "tab" query parameter added. Once the view exists, it adds a JavaScript bridge named "android"
 * that lets the page read app version info and ask for a chat bottom sheet in a dialog. Its web
 * client first offers each navigation to a strategy from WebFlowHelper. When a URL contains the
 * chat host text, it turns on JavaScript and registers a second bridge, at most once per fragment,
 * as tracked by chatInitialized.
 */
package com.torlanix.web

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.google.gson.Gson
import com.torlanix.base.router.args.QuestionInsertFragmentArgs
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.web.core.receiver.JsiEventPayload
import com.torlanix.floatingtoolbox.view.ChatBotBottomSheet
import com.torlanix.memberzone.v2.chat.OpenChatPayloadData
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.web.jsInterface.OmnichatJsInterface
import com.torlanix.web.nywebview.jsireceiver.appinfo.AppVersionInfo
import com.torlanix.web.webStrategy.WebFlowHelper
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class QuestionInsertFragment : WebViewWithControlsFragment() {

    val args: QuestionInsertFragmentArgs by routeArgs()

    /**
     * Becomes true only after the live-chat bridge is added, so later matching URLs don't register
     * it again; nothing here resets it.
     */
    private var chatInitialized = false

    override fun createWebViewClient(): WebViewClient {
        return QuestionInsertWebViewClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is in place while the base class runs; a null tab
        // falls back to "0".
        this.initialUrl = WebViewUrlHelper.appendQueryParam(
            args.url ?: TorlaNixWSConfig.getQuestionInsertUrl(),
            "tab",
            args.tab ?: "0"
        )
        super.onCreate(savedInstanceState)
        requireActivity().window.setSoftInputMode(16)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, which clears a progress bar left visible by a strategy-handled
        // navigation.
        progressBar.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The bridge is added only if a WebView exists at this point; otherwise the page gets no
        // "android" object.
        activeWebView?.let { webView ->
            webView.addJavascriptInterface(
                TorlaNixAppJsiForChatbot(activity, webView), "android"
            )
        }
    }

    inner class QuestionInsertWebViewClient : MyWebViewClient() {

        @SuppressLint("SetJavaScriptEnabled")
        fun enableLiveChat(
        ) {
            activeWebView?.run {
                // This is inside run, so with no WebView the flag stays false and the next chat
                // URL tries again.
                chatInitialized = true
                settings.javaScriptEnabled = true
                addJavascriptInterface(
                    OmnichatJsInterface(requireActivity()),
                    "omnichatLiveChatHandler",
                )
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val webFlowHelper = WebFlowHelper()
            webFlowHelper.setInAppWebView(true)
            val webStrategy = webFlowHelper.findOverrideUrlLoading(url)
            webStrategy?.let {
                // The bar is shown before handleUrl; if handleUrl throws, it stays visible and the
                // URL goes on to the chat check and default handling.
                progressBar.visibility = View.VISIBLE
                try {
                    it.handleUrl(activity, this@QuestionInsertFragment, view, url)
                    return true
                } catch (ex: Exception) {
                    // fall through to the default handling
                }
            }
            // This is a plain substring test, so a match anywhere in the URL counts, including in
            // the query. The URL still goes to the default handling afterwards.
            if (url.contains("client-chat.easychat.co")) {
                if (!chatInitialized) {
                    enableLiveChat()
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * A nested class, not an inner one, so it holds no fragment reference; it works only through
     * the activity and WebView passed in.
     */
    class TorlaNixAppJsiForChatbot(
        var activity: FragmentActivity?,
        var webView: WebView
    ) {

        @JavascriptInterface
        fun getAppInfo(payload: String?): String {
            // Calls to JavascriptInterface methods arrive off the main thread, while WebView
            // settings must be read on the UI thread. So the work is posted to the WebView and
            // this thread blocks on the future.
            return try {
                val future = CompletableFuture<String>()
                webView.post {
                    try {
                        val versionInfo = NyConfigV2.getAppVersionName()
                        val androidOsVersion = android.os.Build.VERSION.SDK_INT.toString()
                        val userAgentString = webView.settings.userAgentString
                        val appVersionInfo =
                            AppVersionInfo(
                                versionInfo,
                                androidOsVersion,
                                userAgentString,
                            )
                        future.complete(Gson().toJson(appVersionInfo))
                    } catch (e: Exception) {
                        future.completeExceptionally(e)
                    }
                }
                // Waits at most 5 seconds. A timeout, an interrupt or an exception completed into
                // the future all lead to the fallback.
                future.get(5, TimeUnit.SECONDS)
            } catch (e: Exception) {
                // The fallback has the same shape but an empty user agent, so the page always gets
                // JSON back.
                Gson().toJson(
                    AppVersionInfo(NyConfigV2.getAppVersionName(), android.os.Build.VERSION.SDK_INT.toString(), "")
                )
            }
        }

        @JavascriptInterface
        fun triggerApp(payLoadString: String?) {
            try {
                // Null input gives a null payload and returns early; malformed JSON throws and is
                // silently swallowed below.
                val payload = Gson().fromJson(payLoadString, JsiEventPayload::class.java)

                if (payload == null || payload.eventType != "OpenLiveChat") return

                val payloadData = OpenChatPayloadData.from(payload.data)
                if (payloadData == null || payloadData.platform != "91APP") return

                // Each key and value is form-encoded and joined with "&"; for example {"a b":
                // "c&d"} becomes "a+b=c%26d". Null queryParams pass null to the sheet, and an
                // empty map gives "".
                val encodeQueryString = payloadData.queryParams
                    ?.entries
                    ?.joinToString("&") { entry ->
                        val encodedKey = URLEncoder.encode(entry.key, StandardCharsets.UTF_8.name())
                        val encodedValue =
                            URLEncoder.encode(entry.value, StandardCharsets.UTF_8.name())
                        "$encodedKey=$encodedValue"
                    }

                // The dialog must be built on the UI thread. A null activity skips it, and
                // activity is read again inside the runnable because it is a var.
                activity?.runOnUiThread {
                    openAppChat(activity!!, encodeQueryString)
                }
            } catch (e: Exception) {
                // do nothing
            }
        }
        /**
         * A ComposeView inside a plain Dialog has no view-tree owners, so the activity is set as
         * lifecycle and saved-state owner before the content is composed. The sheet's close
         * callback dismisses the dialog.
         */
        fun openAppChat(activity: FragmentActivity, encodeQueryString: String?) {
            val dialog = Dialog(activity)

            val composeView = ComposeView(activity).apply {
                setViewTreeLifecycleOwner(activity)
                setViewTreeSavedStateRegistryOwner(activity)
                setContent {
                    ChatBotBottomSheet(onCloseWebView = { dialog.dismiss() }, path = encodeQueryString)
                }
            }

            dialog.setContentView(composeView)
            dialog.show()
        }
    }
}
