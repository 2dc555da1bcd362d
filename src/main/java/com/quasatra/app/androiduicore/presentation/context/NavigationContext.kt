package com.quasatra.app.androiduicore.presentation.context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.navigation.NavRoute
import com.quasatra.app.androiduicore.presentation.navigation.Navigator
import com.quasatra.app.androiduicore.ui.scaffold.ScaffoldUIProvider
import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.core.eventbus.IEventEmitter
import com.quasatra.app.morpheus.model.EventPayload

import kotlinx.coroutines.launch

/**
 * Opens the links of a page and builds or drops the page bodies of the scaffold: a link to one of
 * dcPages goes to navController (a new back-stack entry), any other link to the host app's navigator.
 * Bodies are asked for on the scaffold channel of app appId ("<appId>.scaffold") of emitter.
 */
class NavigationContext(
    val navController: NavHostController? = null,
    private val appId: String = "",
    private val dcPages: Set<String> = emptySet(),
    private val emitter: IEventEmitter? = null,
    private val navigator: Navigator? = null,
) {
    private val scaffoldChannel: String get() = "$appId.scaffold"

    fun navigate(href: String) {
        val controller = navController
        if (controller != null && href in dcPages) controller.navigate(NavRoute(href)) else navigator?.navigate(href)
    }

    /** Asks the scaffold for the body of back-stack entry entryId, which shows the page at path. */
    fun pushView(entryId: String, path: String) {
        publish(EventPayload("CREATE_VIEW", mapOf("id" to entryId, "path" to path)))
    }

    /** Asks the scaffold to drop the body of back-stack entry entryId (and its dialogs). */
    fun popView(entryId: String) {
        publish(EventPayload("DESTROY_VIEW", mapOf("bodyId" to entryId)))
    }

    private fun publish(event: EventPayload) {
        val emitter = emitter ?: return
        appScope.launch { emitter.publish(scaffoldChannel, event) }
    }
}

val LocalNavigationContext = compositionLocalOf { NavigationContext() }

/** The view model of the design-cloud screen drawn. */
val LocalDCAppViewModel = compositionLocalOf<DCAppViewModel> { error("LocalDCAppViewModel not provided") }

/** The engine state of the design-cloud app drawn. */
val LocalAppGlobal = compositionLocalOf<AppGlobal> { error("LocalAppGlobal not provided") }

/** The host app's parts of the scaffold (top content, bottom corners, the space the body leaves free). */
val LocalScaffoldUIContent = compositionLocalOf { ScaffoldUIProvider({ {} }, { {} }, { {} }) }

/** Gives content the navigation of the scaffold of app appId: its own NavController over the pages dcPages. */
@Composable
fun NavigationProvider(
    appId: String,
    dcPages: Set<String>,
    emitter: IEventEmitter,
    navigator: Navigator,
    content: @Composable () -> Unit,
) {
    val navController = rememberNavController()
    val navigationContext = remember(navController, appId, dcPages, emitter, navigator) {
        NavigationContext(navController, appId, dcPages, emitter, navigator)
    }
    CompositionLocalProvider(LocalNavigationContext provides navigationContext, content = content)
}
