package com.torlanix.nineyirouter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.torlanix.nineyirouter.airport.RouteType
import com.torlanix.web.WebViewWithControlsFragment

/**
 * Opens RouteMetas: an activity route starts its class with the route's args as extras; a fragment
 * route opens in a fragment host (extras targetName and targetArguments): a web fragment
 * (WebViewWithControlsFragment, the only kind WebViewContentActivity takes) in
 * com.torlanix.web.WebViewContentActivity, any other in the content host O2OContentActivity; or into
 * the caller's container when the route has one (RouteMeta.id). A destination not in the build is logged as such; nothing else happens.
 */
class NyRouterEngine private constructor() {

    /** The Intent that opens [route], or null for an unknown route. */
    fun intentFor(context: Context, route: RouteMeta): Intent? {
        val intent = when (route.type) {
            RouteType.ACTIVITY -> Intent().setClassName(context, route.name).putExtras(route.args)
            RouteType.FRAGMENT -> Intent().setClassName(context, if (isWebFragment(route.name)) FRAGMENT_HOST else CONTENT_HOST)
                .putExtra("targetName", route.name)
                .putExtra("targetArguments", route.args)
            RouteType.UNKNOWN -> return null
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        route.routeInfo.activityConfig?.invoke(intent)
        return intent
    }

    fun navigate(context: Context?, route: RouteMeta, callback: RoutingCallback?) {
        if (context != null && intercepted(context, route)) return
        // A fragment route with a container id (fragment { setContainerId } or RouteMeta.id), opened from an activity that has that container, goes into it.
        val containerId = route.routeInfo.containerId.takeIf { it != 0 } ?: route.id
        if (route.type == RouteType.FRAGMENT && containerId != 0 && context is FragmentActivity && context.findViewById<View>(containerId) != null) {
            val fragment = context.supportFragmentManager.fragmentFactory.instantiate(context.classLoader, route.name)
            fragment.arguments = route.args
            context.supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
            callback?.onArrival(route)
            return
        }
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

    /** True when an interceptor object named in the route's withInterceptInfo took the navigation over. */
    private fun intercepted(context: Context, route: RouteMeta) = route.routeInfo.intercepts.any { (type, info) ->
        val interceptor = runCatching { type.java.getField("INSTANCE").get(null) }.getOrNull() as? RouteInterceptor
        interceptor?.intercept(context, route, info) == true
    }

    /** True unless [name] is a fragment class in the build that is not a web fragment. */
    private fun isWebFragment(name: String) =
        runCatching { WebViewWithControlsFragment::class.java.isAssignableFrom(Class.forName(name)) }.getOrDefault(true)

    private fun inBuild(name: String) = try {
        Class.forName(name)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    companion object {
        private const val TAG = "NyRouterEngine"
        const val FRAGMENT_HOST = "com.torlanix.web.WebViewContentActivity"
        /** The host of the other (non-web) fragment routes: a plain content activity under the app's toolbar. */
        const val CONTENT_HOST = "com.torlanix.o2oshop.O2OContentActivity"
        private var instance: NyRouterEngine? = null

        /** Started by NyRouter.init; before that this throws IllegalStateException. */
        @JvmStatic
        fun getInstance(): NyRouterEngine = instance ?: throw IllegalStateException("NyRouter.init has not run")

        internal fun start() {
            if (instance == null) instance = NyRouterEngine()
        }
    }
}
