package com.torlanix.web.nywebview.urloverrider

import android.content.Context
import com.torlanix.nineyirouter.NyRouter

/** A link to one of the app's screens (a shop or app-scheme URL the router knows) opens that screen. */
class GeneralRoutingUrlOverrider(private val context: Context) : UrlOverrider {
    override fun overrideUrl(url: String): Boolean {
        val route = NyRouter.resolve(context, url) ?: return false
        route.navigate(context)
        return true
    }
}
