package com.torlanix.nineyirouter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import com.torlanix.nineyirouter.airport.RouteType

/**
 * Opens RouteMetas: an activity route starts its class with the route's args as extras; a fragment
 * route opens in the fragment host com.torlanix.web.WebViewContentActivity (extras targetName and
 * targetArguments). A destination not in the build is logged as such; nothing else happens.
 */
class NyRouterEngine private constructor() {

    /** The Intent that opens [route], or null for an unknown route. */
    fun intentFor(context: Context, route: RouteMeta): Intent? {
        val intent = when (route.type) {
            RouteType.ACTIVITY -> Intent().setClassName(context, route.name).putExtras(route.args)
            RouteType.FRAGMENT -> Intent().setClassName(context, FRAGMENT_HOST)
                .putExtra("targetName", route.name)
                .putExtra("targetArguments", route.args)
            RouteType.UNKNOWN -> return null
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        route.routeInfo.activityConfig?.invoke(intent)
        return intent
    }

    fun navigate(context: Context?, route: RouteMeta, callback: RoutingCallback?) {
        val intent = context?.let { intentFor(it, route) }
        if (intent == null) {
            callback?.onLost(route)
            return
        }
        if (!inBuild(route.name) || !inBuild(intent.component!!.className)) {
            Log.w(TAG, "screen ${route.name} (route ${route.key}) is not in the build yet")
        }
        try {
            val requestCode = route.requestCode
            if (requestCode != null && context is Activity) context.startActivityForResult(intent, requestCode) else context.startActivity(intent)
            if (context is Activity && route.enterAnim != -1) context.overridePendingTransition(route.enterAnim, route.exitAnim.coerceAtLeast(0))
            callback?.onArrival(route)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "no activity for route ${route.key}", e)
            callback?.onLost(route)
        }
    }

    private fun inBuild(name: String) = try {
        Class.forName(name)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    companion object {
        private const val TAG = "NyRouterEngine"
        const val FRAGMENT_HOST = "com.torlanix.web.WebViewContentActivity"
        private var instance: NyRouterEngine? = null

        /** Started by NyRouter.init; before that this throws IllegalStateException. */
        @JvmStatic
        fun getInstance(): NyRouterEngine = instance ?: throw IllegalStateException("NyRouter.init has not run")

        internal fun start() {
            if (instance == null) instance = NyRouterEngine()
        }
    }
}
