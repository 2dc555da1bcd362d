/*
 * Reacts to each back-stack entry the navigation controller reports. It first records the entry's
 * route as current in the app view model. Unless a body is already registered for that entry, it
 * then asks the navigation context to push a view for the route's screen. DCBody collects the
 * controller's entry flow into it, and both build the same body key.
 */
package com.quasatra.app.androiduicore.presentation.infra.scaffold

import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.NavigationContext
import com.quasatra.app.androiduicore.presentation.navigation.NavRoute
import com.quasatra.app.androiduicore.presentation.navigation.NavigationState
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldMachine

import kotlinx.coroutines.flow.FlowCollector

internal class BodyEntryCollector(
    private val appGlobal: AppGlobal,
    private val appViewModel: DCAppViewModel,
    private val scaffoldMachine: ScaffoldMachine,
    private val routes: State<NavigationState?>,
    private val navigateContext: NavigationContext
) : FlowCollector<NavBackStackEntry> {
    override suspend fun emit(backStackEntry: NavBackStackEntry) {
        // Must match the key format in DCBody: app id "a" and entry id "e1" give "a.body.e1". If
        // the formats differ, the registration check below never matches.
        val bodyKey = "${appGlobal.id}.body.${backStackEntry.id}"
        val route = backStackEntry.toRoute<NavRoute>()

        // The route is updated before the early return, so returning to an entry that already has
        // a body still updates the current route.
        appViewModel.updateCurrentRoute(route)

        // A body already registered for this entry needs no new view.
        if (scaffoldMachine.context.bodyRefs.containsKey(bodyKey)) {
            return
        }
        // Nothing is pushed while the navigation state is null or when the route's path has no
        // entry in the screen map.
        routes.value?.screenMap?.get(route.path)?.let { screenData ->
            DCLogger.log("[UICORE] DCScaffold pushView = route.pageId ${screenData.pageId} and route.tags = ${screenData.tags}")
            navigateContext.pushView(backStackEntry.id, screenData.path)
        }

    }
}
