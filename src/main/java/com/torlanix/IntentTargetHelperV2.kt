package com.torlanix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.IntentUrlHandler
import java.lang.ref.WeakReference

/**
 * Opens the link an intent carries: the extra com.torlanix.welcomepageactivity.url, else the
 * intent data. The handlers are asked in order; a link none of them takes opens as a URL.
 */
class IntentTargetHelperV2(private val activityRef: WeakReference<Activity>) {

    /** @return true when the intent carried a link (then it has been handled). */
    fun handleIntent(intent: Intent?, vararg handlers: IntentUrlHandler): Boolean {
        val link = intent?.getStringExtra(EXTRA_URL)?.takeIf { it.isNotEmpty() } ?: intent?.dataString
        if (link.isNullOrEmpty()) return false
        val uri = Uri.parse(link)
        if (handlers.none { it.handle(uri) }) {
            ActivityNavUtils.navigateToUrl(activityRef.get(), link)
        }
        return true
    }

    private companion object {
        const val EXTRA_URL = "com.torlanix.welcomepageactivity.url"
    }
}
