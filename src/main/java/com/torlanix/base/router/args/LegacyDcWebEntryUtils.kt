@file:JvmName("LegacyDcWebEntryUtils")

package com.torlanix.base.router.args

import androidx.core.os.bundleOf
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** [url] in the in-app web view; [title], when given, names the page until it loads. */
fun NyRouteDestinations.toWebRoute(url: String, title: String?): RouteMeta =
    WebActivityUtils.createRouteMeta(
        "com.torlanix.web.WebViewWithControlsFragment",
        bundleOf("com.torlanix.extra.url" to url, "com.torlanix.extra.title" to title),
    )
