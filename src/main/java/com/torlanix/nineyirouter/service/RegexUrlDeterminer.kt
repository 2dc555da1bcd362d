/*
 * Turns a URL string into a `RouteMeta`. It finds the first `UrlPathMeta` whose regex matches the
 * lowercased URL and builds the route from that entry's route string resource. It then attaches a
 * Bundle that the entry's factory makes from a regex `Matcher`. Fill `urlPaths` before calling
 * `resolve`: with no entries, every URL yields null.
 */
package com.torlanix.nineyirouter.service

import android.content.Context
import android.os.Bundle
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteInfo
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.UrlPathMeta
import java.util.regex.Matcher
import kotlin.reflect.KClass

/**
 * 根據 URL 字串與 Regex 配置，生成對應的 RouteMeta
 */
class RegexUrlDeterminer : DestinationDeterminer<String>() {

    val urlPaths = mutableListOf<UrlPathMeta>()
    var targetFilter: ((String) -> Boolean)? = null

    override val targetClass: KClass<*>
        get() = String::class

    override fun matchesTarget(target: String): Boolean {
        // With no filter set, every URL is accepted.
        return targetFilter?.invoke(target) ?: true
    }

    override fun buildRoute(target: String, context: Context): RouteMeta? {
        // Matching runs on the lowercased URL, so patterns must match lowercase text and any
        // captured values come back lowercased.
        val text = target.lowercase()
        // List order sets priority: the first matching entry wins and later entries are not tried.
        val matchedPath = urlPaths.firstOrNull { it.regex().matches(text) } ?: return null
        val route = NyRouter.build(context.getString(matchedPath.routeResId())) ?: return null
        // If getting the `Matcher` throws, the error is printed and the route is still returned
        // with a null matcher, so no path arguments are bound.
        val matcher = try {
            matchedPath.regex()?.toPattern()?.matcher(text)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return route.withInfo {
            bindRouteInfo(
                urlPath = matchedPath,
                matcher = matcher,
                route = route,
                routeInfo = this,
            )
        }
    }

    private fun bindRouteInfo(
        urlPath: UrlPathMeta,
        matcher: Matcher?,
        route: RouteMeta,
        routeInfo: RouteInfo,
    ) {
        routeInfo.withBundle {
            buildExtras(
                urlPath = urlPath,
                matcher = matcher,
                route = route,
            )
        }
    }

    private fun buildExtras(
        urlPath: UrlPathMeta,
        matcher: Matcher?,
        route: RouteMeta,
    ): Bundle {
        val extras = urlPath.bundleFactory().invoke(matcher)
        matcher?.let { route.bindPathArgs(it, extras) }
        return extras
    }
}
