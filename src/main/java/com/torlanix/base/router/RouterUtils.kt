package com.torlanix.base.router

import android.content.Intent
import com.torlanix.nineyirouter.RouteMeta

object RouterUtils {
    /** The route opened over the back stack: an activity already there is brought forward instead of stacked again. */
    @JvmStatic
    fun applyDefaultOptions(route: RouteMeta): RouteMeta =
        route.withInfo { activity { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP) } }
}
