package com.torlanix.module.shoppingcart.v2.urloverrider

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torlanix.web.nywebview.urloverrider.UrlOverrider

/**
 * Hands a payment app's link to that app: a link in one of its [schemes], on one of its [hosts] (or
 * a subdomain), or an intent: link to its [packageName]. Without the app, the link's own fallback
 * (browser_fallback_url) or the app's store page opens instead.
 */
open class PaymentAppUrlOverrider(
    private val context: Context,
    private val schemes: Set<String>,
    private val hosts: Set<String> = emptySet(),
    private val packageName: String? = null,
) : UrlOverrider {
    override fun overrideUrl(url: String): Boolean {
        val intent = appIntent(url) ?: return false
        launchPaymentApp(context, intent, packageName)
        return true
    }

    /** The Intent that opens [url] in the app, or null when the link is not the app's. */
    fun appIntent(url: String): Intent? {
        val uri = Uri.parse(url)
        val intent = if (uri.scheme.equals("intent", true)) {
            // A web link may only open what a browser could: no named component or selector.
            runCatching { Intent.parseUri(url, Intent.URI_INTENT_SCHEME) }.getOrNull()
                ?.apply { addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null } ?: return null
        } else {
            Intent(Intent.ACTION_VIEW, uri)
        }
        val data = intent.data
        val matches = data?.scheme?.lowercase() in schemes ||
            hosts.any { h -> data?.host?.let { it.equals(h, true) || it.endsWith(".$h", true) } == true } ||
            (packageName != null && intent.`package` == packageName)
        return intent.takeIf { matches }
    }
}

/** Starts [intent]; if no app takes it, its browser fallback or the store page of the app opens. */
fun launchPaymentApp(context: Context, intent: Intent, packageName: String?) {
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        val fallback = intent.getStringExtra("browser_fallback_url")
            ?: (intent.`package` ?: packageName)?.let { "market://details?id=$it" } ?: return
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallback))) }
    }
}

class LineUrlOverrider(context: Context) :
    PaymentAppUrlOverrider(context, setOf("line"), setOf("line.me"), "jp.naver.line.android")

class JKOUrlOverrider(activity: Activity) : PaymentAppUrlOverrider(activity, setOf("jkos"), setOf("jkopay.com"), "com.jkos.app")

class ICashPayUrlOverrider(context: Context) : PaymentAppUrlOverrider(context, setOf("icashpay"))

class PlusPayUrlOverrider(activity: Activity) : PaymentAppUrlOverrider(activity, setOf("pluspay"))

class PoyaPayUrlOverrider(activity: Activity) : PaymentAppUrlOverrider(activity, setOf("poyapay"))

class PxPayPlusUrlOverrider(activity: Activity) : PaymentAppUrlOverrider(activity, setOf("pxpayplus"))

class OpenWalletUrlOverrider(activity: Activity) : PaymentAppUrlOverrider(activity, setOf("openwallet", "openpoint"))

class PayMeUrlOverrider(activity: Activity) : PaymentAppUrlOverrider(activity, setOf("payme"), setOf("payme.hsbc.com.hk"))

class BoCPayUrlOverrider(activity: Activity) : PaymentAppUrlOverrider(activity, setOf("bocpay"))

class AtomePayUrlOverrider(activity: Activity) : PaymentAppUrlOverrider(activity, setOf("atome"))

/**
 * FamilyMart's online pay pages load in the cart, with the top bar's icon hidden while one shows
 * (the page has its own way back); the icon comes back on any other page.
 */
class FamilyMartOnlinePayUrlOverrider(
    @Suppress("unused") private val activity: Activity,
    private val setHeaderIconVisible: (Boolean) -> Unit,
) : UrlOverrider {
    override fun overrideUrl(url: String): Boolean {
        val host = Uri.parse(url).host.orEmpty()
        setHeaderIconVisible(!(host.equals("family.com.tw", true) || host.endsWith(".family.com.tw", true)))
        return false
    }
}

/**
 * A payment's confirm step in another app: any link in a scheme that is not the web's or the
 * app's own goes to the app that handles that scheme.
 */
class ThirdPartyPayConfirmUrlOverrider(private val context: Context) : UrlOverrider {
    override fun overrideUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme?.lowercase() ?: return false
        if (scheme in WEB_SCHEMES || scheme == com.torlanix.core.global.config.NyConfigV2.getAppScheme().lowercase()) return false
        launchPaymentApp(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
        return true
    }

    private companion object {
        val WEB_SCHEMES = setOf("http", "https", "about", "javascript", "data", "blob", "file", "intent")
    }
}
