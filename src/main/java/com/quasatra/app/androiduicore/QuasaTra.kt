package com.quasatra.app.androiduicore

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.IconFontFamily
import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.LocalIconFontFamily
import com.quasatra.app.androiduicore.presentation.context.LocalNavigationContext
import com.quasatra.app.androiduicore.presentation.context.LocalScaffoldUIContent
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementNearestClick
import com.quasatra.app.androiduicore.presentation.context.wrapper.LocalElementNearestClickEvent
import com.quasatra.app.androiduicore.presentation.context.wrapper.defaultElementWrapperContext
import com.quasatra.app.androiduicore.presentation.infra.scaffold.DCScaffold
import com.quasatra.app.androiduicore.presentation.navigation.NavigationInfo
import com.quasatra.app.androiduicore.presentation.navigation.Navigator
import com.quasatra.app.androiduicore.ui.element.leaf.DCTextInfo
import com.quasatra.app.androiduicore.ui.element.leaf.RenderDCText
import com.quasatra.app.androiduicore.ui.element.slot.scrollbox.DCScrollDistinctBox
import com.quasatra.app.androiduicore.ui.scaffold.ScaffoldUIProvider
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine
import com.quasatra.app.morpheus.model.valueobject.ScrollBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.TextElementModel
import com.quasatra.app.morpheus.core.RenderCommand
import com.quasatra.app.morpheus.page.DCRenderedElement
import com.torlanix.module.base.R

/** One element of the page: a text, or a scroll box of its items (45% of the screen wide each). */
@Composable
private fun DCElement(element: DCRenderedElement) {
    when (element.type) {
        "ScrollBox", "Carousel" -> DCScrollDistinctBox(
            model = ScrollBoxElementModel(itemSize = 45, spaceBetween = 12),
            scrollState = rememberScrollState(),
            prevItems = { Text("<") },
            nextItems = { Text(">") },
            selectorList = element.texts.map { text -> { RenderDCText(DCTextInfo(null, TextElementModel(value = text))) } },
        )
        else -> element.texts.forEach { Box(Modifier.padding(vertical = 4.dp)) { RenderDCText(DCTextInfo(null, TextElementModel(value = it))) } }
    }
}

/** The elements of a page (or scaffold item), one under the other. */
@Composable
internal fun DCElements(elements: List<DCRenderedElement>) {
    Column { elements.forEach { DCElement(it) } }
}

/**
 * The interim page body (until DCPage draws the body): the page's path, then its elements as the engine
 * loaded and mapped them for body (texts, scroll boxes; each text drawn by the design-cloud text
 * element, RenderDCText); until they arrive, or when the page failed, a link that opens the page's
 * URL. The scroll and scroll-to-top hooks work on this body.
 */
@Composable
internal fun InterimPageBody(body: ScaffoldItemMachine) {
    val viewModel = LocalDCAppViewModel.current
    val navigation = LocalNavigationContext.current
    val screen = viewModel.currentScreenData.observeAsState().value
    val elements = viewModel.pageElements.observeAsState().value
    val scrollState = rememberScrollState()

    LaunchedEffect(body) { viewModel.loadBody(body) }
    LaunchedEffect(viewModel) {
        viewModel.dcApp.appGlobal.renderCommands.collect { if (it == RenderCommand.ScrollToTop) scrollState.animateScrollTo(0) }
    }
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.value }.collect { viewModel.onPageScrolled(scrollState) }
    }

    Column(Modifier.fillMaxSize().verticalScroll(scrollState).padding(16.dp)) {
        if (screen != null) {
            Text(screen.title.ifEmpty { screen.navRoute.path })
            if (elements.isNullOrEmpty()) {
                Text(stringResource(R.string.dc_interim_page_pending), Modifier.padding(vertical = 8.dp))
                TextButton(onClick = { navigation.navigate(screen.url) }) {
                    Text(stringResource(R.string.dc_interim_page_open))
                }
            }
            elements?.forEach { DCElement(it) }
        }
    }
}

/**
 * The design-cloud screen: the host app's top content, the engine's scaffold (DCScaffold: its app
 * bar, the page body, its bottom bar, fixed nav bar and dialogs, as the scaffold machine holds them),
 * and the host app's content floating over the body's bottom corners. Links outside the design-cloud
 * pages go to handleNavigation.
 */
@Composable
fun QuasaTra(
    viewModel: DCAppViewModel,
    scaffoldUIProvider: ScaffoldUIProvider,
    iconFontFamily: IconFontFamily,
    handleNavigation: (NavigationInfo?) -> Unit,
) {
    val currentHandleNavigation = rememberUpdatedState(handleNavigation)
    val navigator = remember { Navigator { currentHandleNavigation.value(it) } }

    LaunchedEffect(viewModel) {
        viewModel.dcApp.appGlobal.renderCommands.collect { if (it == RenderCommand.ReloadCurrentPage) viewModel.reload() }
    }

    CompositionLocalProvider(
        LocalIconFontFamily provides iconFontFamily,
        LocalDCAppViewModel provides viewModel,
        LocalAppGlobal provides viewModel.dcApp.appGlobal,
        LocalScaffoldUIContent provides scaffoldUIProvider,
        // At the page's top no element is clickable yet.
        LocalElementNearestClickEvent provides ElementNearestClick(defaultElementWrapperContext) {},
    ) {
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                scaffoldUIProvider.uiProviderTopContent().invoke()
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    DCScaffold(viewModel.scaffoldMachine, navigator = navigator)
                }
            }
            Box(Modifier.align(Alignment.BottomStart)) {
                scaffoldUIProvider.createInnerBottomLeftContent().invoke()
            }
            Box(Modifier.align(Alignment.BottomEnd)) {
                scaffoldUIProvider.createInnerBottomRightContent().invoke()
            }
        }
    }
}
