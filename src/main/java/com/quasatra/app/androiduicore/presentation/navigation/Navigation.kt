package com.quasatra.app.androiduicore.presentation.navigation

import kotlinx.serialization.Serializable

/** A design-cloud page in the scaffold's navigation, by its path on the design-cloud domain. */
@Serializable
data class NavRoute(val path: String)

/** A link a page asks the host app to open; uri is a full URL or a path of the shop. */
data class NavigationInfo(val uri: String?)
