/*
 * Shows one child page at a time, picked by the model's current index, and swaps pages behind a
 * shimmer placeholder. A LaunchedEffect watches the index and the lazy loading state. When the
 * index differs from the cached one, it sets a flag to false, collects the new page's flow, stores
 * the index, waits, and sets the flag back to true. AnimatedContent cross-fades on that flag
 * between the placeholder row and the cached page, and each page keeps its own saved state per
 * index.
 */
package com.quasatra.app.androiduicore.ui.element.xleaf

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quasatra.app.androiduicore.presentation.context.ComponentIndexProvider
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.element.renderer.renderView
import com.quasatra.app.androiduicore.presentation.element.renderer.lazyloading.delayLayout
import com.quasatra.app.androiduicore.presentation.element.renderer.lazyloading.lazyLoading
import com.quasatra.app.androiduicore.presentation.element.renderer.lazyloading.rememberLazyLoadingState
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewStateFlow
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.collectAll
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.presentation.style.shimmerBackground

import kotlinx.coroutines.delay

/**
 * Both fades last this many ms. After switching to the placeholder, the effect waits this long
 * before collecting.
 */
private const val ANIMATION_DURATION = 300
/**
 * The fade-in starts 50 ms after the 300 ms fade-out ends, so incoming and outgoing content do not
 * overlap. delayLayout also receives this value.
 */
private const val ANIMATION_DURATION_DELAY = 350
/**
 * Height in dp of each shimmer bar, and the minimum height of the delayed page layout.
 */
private const val PLACEHOLDER_HEIGHT_DP = 200
/**
 * Extra ms the placeholder stays after a page is collected and before the page is shown.
 */
private const val MINIMUM_ANIMATION_TIME = 650L
@Composable
fun RenderDCSwitchBoxElement(
    info: DCSwitchBoxInfo,
    childFlowList: List<ViewStateFlow>,
) {
    // A null model or null visible flag counts as visible. Only an explicit false renders nothing.
    if ((info.model?.visible ?: true).not()) {
        return
    }
    val lazyLoadingState = rememberLazyLoadingState()
    // Starts at -1 so it matches no real index, and the first effect run treats index 0 as a
    // change.
    val cachedIndex = remember { mutableIntStateOf(-1) }
    // False shows the placeholder and true shows the page at cachedIndex.
    val animationFinished =
        remember { mutableStateOf(false) }
    val currentIndex = info.model?.currentIndex
    // On an index change, show the placeholder, collect the new page, then switch to it
    LaunchedEffect(currentIndex, lazyLoadingState.isStartRender) {
        // A null index falls back to page 0. A key change between null and 0 therefore finds no
        // change and does nothing.
        val newIndex = info.model?.currentIndex ?: 0
        val hasIndexChanged = newIndex != cachedIndex.intValue
        // Nothing runs until lazy loading has started. Until then the placeholder stays, because
        // the flag begins false.
        if (hasIndexChanged && lazyLoadingState.isStartRender) {
            animationFinished.value = false
            delay(ANIMATION_DURATION.toLong())
        }
        if (lazyLoadingState.isStartRender && hasIndexChanged) {
            // An index outside the list gives null, so nothing is collected. cachedIndex is still
            // set, and the page area then renders empty.
            val childFlow = childFlowList.getOrNull(newIndex)
            childFlow?.collectAll(collectTimeOutSecond = 5)
            cachedIndex.intValue = newIndex
            // Example for a move from page 1 to 2: the flag goes false and the effect waits 300
            // ms, collects page 2 and waits 650 ms, then sets the flag true. Page 2 fades in from
            // 350 to 650 ms after that, about 1,600 ms plus collection time in all.
            delay(MINIMUM_ANIMATION_TIME)
            animationFinished.value = true
        }
    }
    val saveableStateHolder = rememberSaveableStateHolder()
    AnimatedContent(
        modifier = Modifier,
        transitionSpec = {
            fadeIn(
                animationSpec = tween(
                    durationMillis = ANIMATION_DURATION,
                    delayMillis = ANIMATION_DURATION_DELAY
                )
            ) togetherWith
                    fadeOut(
                        animationSpec = tween(
                            durationMillis = ANIMATION_DURATION
                        ),
                    )
        },
        targetState = animationFinished.value,
    ) {
        if (it) {
            ElementWrapper(ElementWrapperContext.from(info.model,
                event = ElementWrapperContext.Event(
                    type = info.model?.clickEvents,
                    payload = info.model?.actionPayload,
                )))
            {
                DCStyleContainer(style = info.style) {
                    if (childFlowList.isNotEmpty()) {
                        // Index 0 is provided whichever page is shown, independent of cachedIndex.
                        ComponentIndexProvider(index = 0) {
                            // Keyed by cachedIndex, so each page keeps its own saved UI state when
                            // the box switches away and back.
                            saveableStateHolder.SaveableStateProvider(
                                cachedIndex.intValue
                            ) {
                                // At -1, or at an index past the list, this is null and the styled
                                // wrapper shows no page.
                                val childFlow = childFlowList.getOrNull(cachedIndex.intValue)
                                if (childFlow != null) {
                                    Box(
                                        modifier = Modifier.delayLayout(
                                            delay = ANIMATION_DURATION_DELAY,
                                            placeHolderMinimumHeight = PLACEHOLDER_HEIGHT_DP.dp
                                        ),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        // Collecting the flow here recomposes the page whenever
                                        // its view state changes.
                                        renderView(childFlow.flow.collectAsState().value)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Loading placeholder shown while the page is being collected
            Row(
                Modifier
                    .lazyLoading(lazyLoadingState)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Two equal-weight shimmer bars split the width. The row carries lazyLoading with
                // the same state whose isStartRender the effect waits on.
                Spacer(
                    modifier =
                    Modifier
                        .padding(4.dp)
                        .weight(1f)
                        .height(PLACEHOLDER_HEIGHT_DP.dp)
                        .shimmerBackground()
                )
                Spacer(
                    modifier =
                    Modifier
                        .padding(4.dp)
                        .weight(1f)
                        .height(PLACEHOLDER_HEIGHT_DP.dp)
                        .shimmerBackground()
                )
            }
        }

    }
}
