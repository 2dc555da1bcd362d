package com.torlanix.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.torlanix.base.router.args.WebActivityUtils
import com.torlanix.base.utils.UrlChecker
import com.torlanix.core.global.config.NyConfigV2

/** Opens links and pages. */
object ActivityNavUtils {
    private const val WEB_FRAGMENT = "com.torlanix.web.WebViewWithControlsFragment"

    /**
     * http(s) links open in the in-app web view; any other scheme (tel:, mailto:, another app)
     * goes to the system. App-scheme links name router destinations: until the router joins (J15)
     * they are only logged, since sending them back to the launcher would loop through the main
     * screen.
     */
    @JvmStatic
    fun navigateToUrl(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        val scheme = Uri.parse(url).scheme
        if (scheme.equals("http", true) || scheme.equals("https", true)) {
            openWebView(context, url)
            return
        }
        if (UrlChecker.isAppScheme(url)) {
            Log.w("ActivityNavUtils", "no route for $url")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("ActivityNavUtils", "nothing opens $url", e)
        }
    }

    /** Like [navigateToUrl]; a path without host ("/v2/...") is on the shop's web host. */
    @JvmStatic
    fun openUri(context: Context?, uri: String?) {
        if (uri.isNullOrEmpty()) return
        navigateToUrl(context, if (uri.startsWith("/")) "https://" + NyConfigV2.getWebHost() + uri else uri)
    }

    @JvmStatic
    fun openWebView(context: Context?, url: String?) {
        val args = Bundle().apply { putString("com.torlanix.extra.url", url) }
        WebActivityUtils.createRouteMeta(WEB_FRAGMENT, args).navigate(context)
    }

    /** The family brand's pages open in the same in-app web view. */
    @JvmStatic
    fun openFamilyWebView(context: Context?, url: String?) = openWebView(context, url)
}
