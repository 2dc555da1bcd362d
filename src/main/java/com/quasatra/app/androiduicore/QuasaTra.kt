/*
 * Composes the design-cloud screen. It provides the composition locals the engine's elements read
 * (icon font, view model, app global, scaffold UI provider, event handler, a no-op nearest-click).
 * It then stacks the host's top content over the scaffold, which fills the remaining height, with
 * host content pinned to the bottom-left and bottom-right corners above it. The Navigator handed
 * to DCScaffold forwards each call to the latest handleNavigation. While viewModel stays the same,
 * a LaunchedEffect collects the engine's render commands, reloading the current page or scrolling
 * it to the top.
 */
package com.quasatra.app.androiduicore

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.IconFontFamily
import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.LocalIconFontFamily
import com.quasatra.app.androiduicore.presentation.context.LocalScaffoldUIContent
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementNearestClick
import com.quasatra.app.androiduicore.presentation.context.wrapper.LocalElementNearestClickEvent
import com.quasatra.app.androiduicore.presentation.context.wrapper.defaultElementWrapperContext
import com.quasatra.app.androiduicore.presentation.hoc.event.LocalEventContext
import com.quasatra.app.androiduicore.presentation.hoc.event.platformEventHandler
import com.quasatra.app.androiduicore.presentation.infra.scaffold.DCScaffold
import com.quasatra.app.androiduicore.presentation.navigation.NavigationInfo
import com.quasatra.app.androiduicore.presentation.navigation.Navigator
import com.quasatra.app.androiduicore.ui.scaffold.ScaffoldUIProvider
import com.quasatra.app.morpheus.core.RenderCommand

/**
 * The design-cloud screen: the host app's top content, the engine's scaffold (DCScaffold: its app
 * bar, the page body, its bottom bar, fixed nav bar and dialogs, as the scaffold machine holds them),
 * and the host app's content floating over the body's bottom corners. Links outside the design-cloud
 * pages go to handleNavigation; the events of a tapped element go to the app's platform actions.
 */
@Composable
fun QuasaTra(
    viewModel: DCAppViewModel,
    scaffoldUIProvider: ScaffoldUIProvider,
    iconFontFamily: IconFontFamily,
    handleNavigation: (NavigationInfo?) -> Unit,
) {
    // rememberUpdatedState keeps the newest handleNavigation, so a recomposition with a new lambda
    // is seen without rebuilding the navigator.
    val currentHandleNavigation = rememberUpdatedState(handleNavigation)
    val navigator = remember { Navigator { currentHandleNavigation.value(it) } }
    // Rebuilt only when viewModel changes, so the handler stays tied to that app's platform event
    // center.
    val eventHandler = remember(viewModel) { platformEventHandler(viewModel.dcApp.platformEventCenter) }

    // Keyed on viewModel: a new view model cancels the old collection and starts one on its app's
    // commands.
    LaunchedEffect(viewModel) {
        viewModel.dcApp.appGlobal.renderCommands.collect { command ->
            when (command) {
                RenderCommand.ReloadCurrentPage -> viewModel.reload()
                RenderCommand.ScrollToTop -> viewModel.pageScrollManager.scrollToTop()
            }
        }
    }

    CompositionLocalProvider(
        LocalIconFontFamily provides iconFontFamily,
        LocalDCAppViewModel provides viewModel,
        LocalAppGlobal provides viewModel.dcApp.appGlobal,
        LocalScaffoldUIContent provides scaffoldUIProvider,
        LocalEventContext provides eventHandler,
        // At the page's top no element is clickable yet.
        LocalElementNearestClickEvent provides ElementNearestClick(defaultElementWrapperContext) {},
    ) {
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                scaffoldUIProvider.uiProviderTopContent().invoke()
                // weight(1f) gives the scaffold all the height left under the top content.
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    DCScaffold(viewModel.scaffoldMachine, navigator = navigator)
                }
            }
            // These corner boxes come after the column in the outer Box, so they are drawn on top
            // of the scaffold.
            Box(Modifier.align(Alignment.BottomStart)) {
                scaffoldUIProvider.createInnerBottomLeftContent().invoke()
            }
            Box(Modifier.align(Alignment.BottomEnd)) {
                scaffoldUIProvider.createInnerBottomRightContent().invoke()
            }
        }
    }
}
