package com.torlanix.nineyirouter

import android.os.Bundle
import androidx.annotation.StringRes
import java.util.regex.Matcher

/**
 * A URL path pattern (as TorlaNixWSConfig gives them) and the route (a routing string resource)
 * it opens. The pattern matches the whole URL, with or without scheme and host and with any query.
 * [bundleFactory] turns the matched URL into the destination's arguments.
 */
class UrlPathMeta(
    private val pathPattern: String,
    @StringRes private val routeRes: Int,
    private val factory: (Matcher?) -> Bundle = { Bundle() },
) {
    private val regex = Regex("(?:https?://[^/?#]+)?$pathPattern(?:[?#].*)?")

    fun regex(): Regex = regex

    @StringRes
    fun routeResId(): Int = routeRes

    fun bundleFactory(): (Matcher?) -> Bundle = factory
}
