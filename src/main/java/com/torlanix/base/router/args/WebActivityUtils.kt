package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.ActivityRoute

/** Routes to a web fragment hosted by com.torlanix.web.WebViewContentActivity. */
object WebActivityUtils {
    /** [key] names the fragment (its route key or class name); [args] become its arguments. */
    @JvmStatic
    fun createRouteMeta(key: String, args: Bundle): ActivityRoute = ActivityRoute(
        "com.torlanix.web.WebViewContentActivity",
        Bundle().apply {
            putString("targetName", key)
            putBundle("targetArguments", args)
        },
    )
}
