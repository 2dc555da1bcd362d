package com.torlanix.web.jsInterface

import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import com.torlanix.utils.ActivityNavUtils

/** The Omnichat live chat's bridge ("omnichatLiveChatHandler"): links in the chat and closing it. */
class OmnichatJsInterface(private val activity: FragmentActivity) {
    @JavascriptInterface
    fun openUrl(url: String?) {
        activity.runOnUiThread { ActivityNavUtils.navigateToUrl(activity, url) }
    }

    @JavascriptInterface
    fun closeLiveChat() {
        activity.runOnUiThread { activity.finish() }
    }
}
