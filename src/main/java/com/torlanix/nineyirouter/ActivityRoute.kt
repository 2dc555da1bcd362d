package com.torlanix.nineyirouter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

/**
 * A destination started by its activity class name [name] with [args] as extras, so screens that
 * are not built yet are reached once they join. It has RouteMeta's navigate/withInfo shape: the
 * NyRouteDestinations functions can return RouteMeta instead once the router engine joins (J15).
 */
class ActivityRoute(val name: String, val args: Bundle = Bundle()) {
    private val routeInfo = RouteInfo()

    fun withInfo(lambda: RouteInfo.() -> Unit): ActivityRoute {
        routeInfo.lambda()
        return this
    }

    /** As RouteMeta.navigate: a failure is only logged and nothing opens. */
    fun navigate(context: Context?) {
        context ?: return
        val intent = Intent().setClassName(context, name).putExtras(args)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        routeInfo.activityConfig?.invoke(intent)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("ActivityRoute", "no activity $name", e)
        }
    }
}
