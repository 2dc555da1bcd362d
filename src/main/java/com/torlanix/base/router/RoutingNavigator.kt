package com.torlanix.base.router

import android.content.Context
import com.torlanix.nineyirouter.RouteMeta

/** Opens [route] from a context. */
class RoutingNavigator(private val route: RouteMeta) {
    fun launch(context: Context?) = route.navigate(context)
}
