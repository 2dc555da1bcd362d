package com.torlanix.module.shoppingcart.v2.urloverrider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.torlanix.base.utils.UrlChecker
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.web.nywebview.urloverrider.GeneralRoutingUrlOverrider
import com.torlanix.web.nywebview.urloverrider.UrlOverrider

/** Links to the app's screens open those screens, except the cart's and payment's own pages, which stay in the cart. */
class GeneralRoutingUrlOverriderForShoppingCart(context: Context) : UrlOverrider {
    private val general = GeneralRoutingUrlOverrider(context)

    override fun overrideUrl(url: String): Boolean =
        !(UrlChecker.isShopUrl(url) && CART_PATHS.any { UrlChecker.containsPath(url, it) }) && general.overrideUrl(url)

    private companion object {
        val CART_PATHS = listOf("/V2/ShoppingCart", "/V2/Pay", "/V2/ThirdPartyPayment")
    }
}

/** The shop's home page (the web host's root or its official page) opens the app's home. */
class HomeUrlOverrider(private val context: Context) : UrlOverrider {
    override fun overrideUrl(url: String): Boolean {
        if (!UrlChecker.isShopUrl(url)) return false
        val path = Uri.parse(url).path.orEmpty().trimEnd('/')
        if (path.isNotEmpty() && !path.equals("/v2/official", true) && !path.equals(TorlaNixWSConfig.getShopRefPath(), true)) return false
        context.startActivity(
            Intent().setClassName(context, "com.torlanix.MainActivity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK),
        )
        return true
    }
}

/** The order list (after an order is placed) opens the app's order history, and the cart closes. */
class MyTradesOrderUrlOverrider(private val activity: Activity) : UrlOverrider {
    override fun overrideUrl(url: String): Boolean {
        val path = Uri.parse(url).path ?: return false
        if (!UrlChecker.isShopUrl(url) || !Regex(TorlaNixWSConfig.getTradesOrderListUrlPattern(), RegexOption.IGNORE_CASE).containsMatchIn(path)) return false
        val route = NyRouter.resolve(activity, url) ?: return false
        route.navigate(activity)
        activity.finish()
        return true
    }
}

/**
 * The shop's login page opens the app's login (for checkout); once the member is logged in and the
 * cart shows again, [reloadFromIntent] reloads the cart with the new session.
 */
class ShoppingCartLoginUrlOverrider(
    private val activity: ComponentActivity,
    private val reloadFromIntent: () -> Unit,
) : UrlOverrider {
    private var waitingForLogin = false

    init {
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && waitingForLogin && TorlaNixCookieStore.hasLoginCookie()) {
                waitingForLogin = false
                reloadFromIntent()
            }
        })
    }

    override fun overrideUrl(url: String): Boolean {
        if (!UrlChecker.isShopUrl(url) || Uri.parse(url).path?.contains("login", true) != true) return false
        waitingForLogin = true
        NyRouteDestinations.toLoginMainActivity(isCheckOut = true).navigate(activity)
        return true
    }
}
