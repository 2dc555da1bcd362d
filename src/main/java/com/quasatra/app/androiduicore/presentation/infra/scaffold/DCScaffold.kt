/*
 * Builds the app's main scaffold in Compose. DCScaffold waits until the scaffold machine's UI
 * state is ready and the routes contain a start screen, then wraps ScaffoldContent in a
 * NavigationProvider. ScaffoldContent lays out an app bar, the navigated body and a bottom bar,
 * and layers a fixed nav bar and dialogs over them. DCBody hosts a NavHost that shows, for each
 * back-stack entry, the body machine registered under a key built from the app id and the entry
 * id. It also feeds back-stack changes to BodyEntryCollector, and BackInterceptor lets non-root
 * screens pop their view before passing the back press on.
 */
package com.quasatra.app.androiduicore.presentation.infra.scaffold

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute

import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.LocalNavigationContext
import com.quasatra.app.androiduicore.presentation.context.LocalScaffoldUIContent
import com.quasatra.app.androiduicore.presentation.context.NavigationProvider
import com.quasatra.app.androiduicore.presentation.hoc.href.DCAnchorContainer
import com.quasatra.app.androiduicore.presentation.infra.scaffoldItem.SimpleScaffoldItem
import com.quasatra.app.androiduicore.presentation.infra.scaffoldItem.dialog.Dialogs
import com.quasatra.app.androiduicore.presentation.navigation.NavRoute
import com.quasatra.app.androiduicore.presentation.navigation.Navigator
import com.quasatra.app.androiduicore.ui.scaffold.BodyConstraint
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldMachine
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.quasatra.app.androiduicore.presentation.infra.scaffold.produceScaffoldUIState

@Composable
fun DCScaffold(
    scaffoldMachine: ScaffoldMachine? = null,
    modifier: Modifier = Modifier,
    navigator: Navigator,
)  {
    DCLogger.log("[UICORE] DCScaffold")

    scaffoldMachine ?: run {
        DCLogger.log("[UICORE] DCScaffold has no scaffoldMachine")
        return
    }

    val uiState = scaffoldMachine.produceScaffoldUIState()

    if (uiState.isNotReady()){ return }

    val bodyConstraint = LocalScaffoldUIContent.current.bodyConstraint
    val appGlobal = LocalAppGlobal.current

    val appViewModel = LocalDCAppViewModel.current
    val routes = appViewModel.dcRoutes.observeAsState()

    // Returns, rendering nothing, while routes have not arrived or the start destination's path
    // has no entry in the screen map. Routes are observed LiveData state, so a later value
    // recomposes this function and repeats the check.
    routes.value?.let { it.screenMap[it.startDestination.path] } ?: run {
        DCLogger.log("[UICORE] DCScaffold has no startDestination")
        return
    }

    // The screen map's keys, which are the known route paths, are handed to NavigationProvider as
    // dcPages.
    routes.value?.screenMap?.keys?.let { dcPages ->
        NavigationProvider(
            appId = appGlobal.id,
            dcPages = dcPages,
            emitter = appGlobal.eventEmitter,
            navigator = navigator
        ) {
            ScaffoldContent(
                modifier = modifier,
                machine = scaffoldMachine,
                navigator = navigator,
                constraint = bodyConstraint
            )
        }
    }
}

/**
 * Pins the app bar to the top and the bottom bar to the bottom, and places the body between them
 * through dcBodyConstraint, which receives both references. The fixed nav bar and the dialogs are
 * emitted after the ConstraintLayout as its siblings, with zIndex 1 and 4, so the dialogs draw
 * above the nav bar.
 */
@Composable
private fun ScaffoldContent(
    modifier: Modifier,
    machine: ScaffoldMachine,
    navigator: Navigator,
    constraint: BodyConstraint
) {
    val scaffoldContext = machine.context

    ConstraintLayout(modifier = modifier.fillMaxSize()) {
        val (appBar, body, bottomBar) = createRefs()

        val appBarConstraint: ConstrainScope.() -> Unit = {
            top.linkTo(parent.top, margin = 0.dp)
            start.linkTo(parent.start, margin = 0.dp)
            end.linkTo(parent.end, margin = 0.dp)
            width = Dimension.fillToConstraints
        }
        // Scaffold item names are passed in lowercase, so this one is looked up as "appbar".
        SimpleScaffoldItem("AppBar".lowercase(),
            Modifier.constrainAs(appBar, appBarConstraint))

        DCBody(machine,
            Modifier.constrainAs(body,
            dcBodyConstraint(constraint, appBar, bottomBar)
            ))

        // The width spans the parent while wrapContent lets the bottom bar take only its own
        // height, which leaves the rest to the body.
        val bottomBarConstraint: ConstrainScope.() -> Unit = {
            bottom.linkTo(parent.bottom, margin = 0.dp, goneMargin = 0.dp)
            start.linkTo(parent.start, margin = 0.dp)
            end.linkTo(parent.end, margin = 0.dp)
            width = Dimension.fillToConstraints
            height = Dimension.wrapContent
        }
        SimpleScaffoldItem("BottomBar".lowercase(),
            Modifier.constrainAs(bottomBar, bottomBarConstraint))
    }
    SimpleScaffoldItem("FixNavBar".lowercase(), modifier = Modifier.zIndex(1f))

    // Starts from the context's current dialogRef and then follows dialogRefsFlow, pausing
    // collection while the lifecycle is below STARTED.
    val dialogRefs = scaffoldContext.dialogRefsFlow.collectAsStateWithLifecycle(scaffoldContext.dialogRef)
    Dialogs(navigator, dialogRefs.value, modifier = Modifier.zIndex(4f))
}

/**
 * Shows nothing until navigation state exists and the navigation context provides a navController.
 * Each destination renders the body machine found under its entry's key, inside an anchor
 * container.
 */
@Composable
fun DCBody(scaffoldMachine: ScaffoldMachine, modifier: Modifier) {
    val appGlobal = LocalAppGlobal.current
    val appViewModel = LocalDCAppViewModel.current
    val navigationState = appViewModel.dcRoutes.observeAsState()

    navigationState.value?.let { n ->

        val navigateContext = LocalNavigationContext.current

        navigateContext.navController?.let { navController ->
            NavHost(
                navController = navController,
                startDestination = n.startDestination,
                modifier = modifier,
                enterTransition = { EnterTransition.None },
                exitTransition = { ExitTransition.None }
            ) {
                // A single NavRoute destination serves every route, and the entry's decoded
                // NavRoute supplies the path checked below.
                composable<NavRoute> { backStackEntry ->
                    val firstDestPath = backStackEntry.toRoute<NavRoute>()

                    // Nothing assigns this state, so the flow below starts from null until it
                    // emits a body machine.
                    val bodyRefState = remember { mutableStateOf<ScaffoldItemMachine?>(null) }
                    // Must stay in the same format as the key in BodyEntryCollector, which decides
                    // whether a view still needs to be pushed for this entry.
                    val bodyKey = "${appGlobal.id}.body.${backStackEntry.id}"
                    val bodyRef = scaffoldMachine.context.getBodyRefFlow(bodyKey)
                        .collectAsStateWithLifecycle(initialValue = bodyRefState.value)

                    DCAnchorContainer {
                        dcBodyContent(bodyRef)
                    }

                    // The root path "/" gets no BackInterceptor, so back presses there go straight
                    // to the other handlers in the dispatcher.
                    if(firstDestPath.path != "/"){
                        BackInterceptor { navigateContext.popView(backStackEntry.id)}
                    }
                }
            }
        }

        // Keyed on Unit, so the collector starts once when this branch enters composition and is
        // cancelled when it leaves. The navController is read when the effect starts; if it is
        // null at that moment, nothing is collected.
        LaunchedEffect(Unit) {
            launch(Dispatchers.Default) {
                navigateContext.navController?.currentBackStackEntryFlow?.collect(
                    BodyEntryCollector(appGlobal, appViewModel, scaffoldMachine, navigationState, navigateContext)
                )
            }
        }

    }
}

/**
 * Handles a back press by calling onBack first and then re-sending the same press to the
 * dispatcher, so the next enabled handler also processes it.
 */
@Composable
private fun BackInterceptor(onBack: () -> Unit) {
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    var needToBeIntercepted by remember {mutableStateOf(false)}
    // The handler is disabled while the flag is true, so the press re-sent below skips it and
    // reaches the next handler instead of calling onBack again.
    BackHandler(enabled = !needToBeIntercepted) {
        onBack()
        needToBeIntercepted = true
    }
    // After the back press was handled, pass it on to the dispatcher on the next frame and re-enable the handler.
    LaunchedEffect(needToBeIntercepted) {
        if (needToBeIntercepted) {
            withFrameMillis {
                dispatcher?.onBackPressed()
                needToBeIntercepted = false
            }
        }
    }

}


/**
 * Saves only the body machine's context id and restores by looking that id up in bodyRefs. The
 * result is null when no body is registered under the saved id.
 */
private fun getBodyContentSaver(machine: ScaffoldMachine): Saver<ScaffoldItemMachine?, *> = mapSaver(
    save = { mapOf("id" to it?.context?.id) },
    restore = { machine.context.bodyRefs[it["id"]] }
)

/**
 * The transition state is remembered and starts at false, so the content animates in only on first
 * composition. Later recompositions set the same target and do not replay the animation.
 */
@Composable
fun EnterAnimation(content: @Composable () -> Unit) {
    val animationState = remember { MutableTransitionState(false) }
    // Start the animation immediately.
    animationState.targetState = true

    AnimatedVisibility(
        visibleState = animationState,
        // Slide in from top. Customize the animation here.
        enter = slideInVertically (
            initialOffsetY = { -340 }  // Start 340 px above the final position.
        ) + expandVertically(
            expandFrom = Alignment.Top
        ) + fadeIn(initialAlpha = 0.3f),
        exit = slideOutVertically() + shrinkVertically() + fadeOut()
    ) {
        content()
    }
}
