/*
 * Connects a QuasaTraApp instance to the host app: cookie supply, debug flag, report and debug
 * callbacks, network checking, domain and version updates, and platform event actions. The object
 * keeps no state of its own, and every method writes into the app it is given. Registered actions
 * route incoming payloads through private helpers to a DCPlatformEventListener. The favourite
 * actions are the only ones that transform the payload: they parse a string id into an Int before
 * forwarding.
 */
package com.torlanix.core.design.cloud

import android.content.Context

import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.getPlatform
import com.quasatra.app.morpheus.debug.DebugInfo
import com.quasatra.app.morpheus.httpclient.NetworkChecker
import com.quasatra.app.morpheus.model.cookie.DCCookie
import com.quasatra.app.morpheus.platformevent.actions.app.AddToCartAction
import com.quasatra.app.morpheus.platformevent.actions.app.AddToCartActionPayload
import com.quasatra.app.morpheus.platformevent.actions.app.CheckoutAction
import com.quasatra.app.morpheus.platformevent.actions.app.CheckoutActionPayload
import com.quasatra.app.morpheus.platformevent.actions.app.DeleteFavAction
import com.quasatra.app.morpheus.platformevent.actions.app.InsertFavAction
import com.quasatra.app.morpheus.platformevent.actions.tracking.DeleteFavTrackingAction
import com.quasatra.app.morpheus.platformevent.actions.tracking.DeleteFavTrackingPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.InsertFavTrackingAction
import com.quasatra.app.morpheus.platformevent.actions.tracking.InsertFavTrackingPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.PageViewTrackingAction
import com.quasatra.app.morpheus.platformevent.actions.tracking.PageViewTrackingPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.SelectContentTrackingAction
import com.quasatra.app.morpheus.platformevent.actions.tracking.SelectContentTrackingPayload
import com.quasatra.app.morpheus.report.ReportData
import com.torlanix.core.shared.preferences.TorlaNixCookieStore

import kotlin.Pair
import kotlin.collections.plus

import com.quasatra.app.morpheus.httpclient.getLocalCookieDataStorePath

object QuasaTraInitializer {
    @JvmStatic
    fun setupCookies(app: QuasaTraApp, context: Context) {
        // The cookie lambda reads TorlaNixCookieStore each time it runs, not once at setup, so
        // tokens reflect the store's current values. A missing token becomes an empty value. Two
        // hosts plus the current domain give 3 domains × 2 names = 6 DCCookie entries.
        app.setupCookie(
            context.applicationContext.getLocalCookieDataStorePath(),
            {
                // AUTH and uAUTH cookies for every known host plus the current domain
                val cookies: MutableList<Pair<String, String>> = mutableListOf(
                    "AUTH" to (TorlaNixCookieStore.getAuth() ?: ""),
                    "uAUTH" to (TorlaNixCookieStore.getUAuth() ?: ""),
                )
                (app.appGlobal.hostList + app.appGlobal.currentDomain)
                    .flatMap { domain ->
                        cookies.map { cookie ->
                            DCCookie(
                                name = cookie.first,
                                value = cookie.second,
                                domain = domain
                            )
                        }
                    }
            }
        )
    }

    fun updateEcAppVersion(app: QuasaTraApp, version: String) {
        app.appGlobal.updateECAppVersion(version)
    }

    fun registerActions(app: QuasaTraApp, listener: DCPlatformEventListener) {
        app.platformEventCenter.apply {
            registerAction(AddToCartAction { payload -> sendAddToCart(listener, payload) })
            registerAction(CheckoutAction { payload -> sendCheckout(listener, payload) })
            // The favourite actions deliver a nullable string id, which onInsertFav and
            // onDeleteFav convert before reaching the listener.
            registerAction(InsertFavAction { payload -> onInsertFav(listener, payload) })
            registerAction(DeleteFavAction { payload -> onDeleteFav(listener, payload) })
            registerAction(DeleteFavTrackingAction { payload -> sendDeleteFavTracking(listener, payload) })
            registerAction(InsertFavTrackingAction { payload -> sendInsertFavTracking(listener, payload) })
            registerAction(SelectContentTrackingAction { payload -> sendSelectContentTracking(listener, payload) })
            registerAction(PageViewTrackingAction { payload -> sendPageViewTracking(listener, payload) })
        }
    }

    @JvmStatic
    fun setDebuggable(app: QuasaTraApp, sesameDoorIsOpened: Boolean) {
        // Debugging is on if either condition holds: a release build with the flag false is not
        // debuggable, and a debug build is debuggable regardless of the flag.
        app.debuggable(getPlatform().isDebugBuild || sesameDoorIsOpened)
    }

    @JvmStatic
    fun bindReporter(app: QuasaTraApp, onReport: (ReportData) -> Unit) {
        app.reporter = { onReport(it) }
    }

    @JvmStatic
    fun bindDebugger(app: QuasaTraApp, onDebug: (DebugInfo) -> Unit) {
        app.debugger = { onDebug(it) }
    }

    @JvmStatic
    fun setupNetworkChecker(app: QuasaTraApp, context: Context) {
        // The checker gets the application context rather than the caller's context, so it cannot
        // keep an Activity alive.
        app.networkChecker = NetworkChecker(context.applicationContext)
    }

    @JvmStatic
    fun setNativeJmespathEnabled(app: QuasaTraApp, isEnabled: Boolean) {
        app.nativeJmespathIsEnable = isEnabled
    }

    @JvmStatic
    fun updateDomain2(app: QuasaTraApp, domain: String) {
        app.appGlobal.updateDomain(domain)
    }

    private fun onInsertFav(listener: DCPlatformEventListener, id: String?) {
        // The id is forwarded only when it parses as an Int. For example, "42" calls
        // insertFav(42). Null, "abc" and "3000000000", which overflows Int, are dropped without
        // any error.
        id?.toIntOrNull()?.let { listener.insertFav(it) }
    }

    private fun onDeleteFav(listener: DCPlatformEventListener, id: String?) {
        // Same parsing rule as onInsertFav, so a non-numeric or out-of-range id never reaches
        // deleteFav.
        id?.toIntOrNull()?.let { listener.deleteFav(it) }
    }

    /**
     * This helper and the five after it pass the payload through unchanged.
     */
    private fun sendAddToCart(listener: DCPlatformEventListener, payload: AddToCartActionPayload) {
        listener.addToCart(payload)
    }

    private fun sendCheckout(listener: DCPlatformEventListener, payload: CheckoutActionPayload) {
        listener.checkout(payload)
    }

    private fun sendSelectContentTracking(
        listener: DCPlatformEventListener,
        payload: SelectContentTrackingPayload,
    ) {
        listener.selectContentTracking(payload)
    }

    private fun sendPageViewTracking(
        listener: DCPlatformEventListener,
        payload: PageViewTrackingPayload,
    ) {
        listener.pageViewTracking(payload)
    }

    private fun sendDeleteFavTracking(
        listener: DCPlatformEventListener,
        payload: DeleteFavTrackingPayload,
    ) {
        listener.deleteFavTracking(payload)
    }

    private fun sendInsertFavTracking(
        listener: DCPlatformEventListener,
        payload: InsertFavTrackingPayload,
    ) {
        listener.insertFavTracking(payload)
    }
}
