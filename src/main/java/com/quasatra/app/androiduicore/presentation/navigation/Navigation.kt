package com.quasatra.app.androiduicore.presentation.navigation

import com.quasatra.app.androiduicore.presentation.DCScreenData

import kotlinx.serialization.Serializable

/** A design-cloud page in the scaffold's navigation, by its path on the design-cloud domain. */
@Serializable
data class NavRoute(val path: String)

/** A link a page asks the host app to open; uri is a full URL or a path of the shop. */
data class NavigationInfo(val uri: String?)

/** The scaffold's routes: the page it starts on and the screens of its pages, by path. */
data class NavigationState(val startDestination: NavRoute, val screenMap: Map<String, DCScreenData>)

/** Opens links outside the design-cloud pages through the host app (its handleNavigation). */
class Navigator(private val handleNavigation: (NavigationInfo?) -> Unit) {
    fun navigate(uri: String?) = handleNavigation(NavigationInfo(uri))
}
