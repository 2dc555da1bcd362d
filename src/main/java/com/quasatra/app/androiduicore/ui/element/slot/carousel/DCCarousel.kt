/*
 * Renders a horizontally paged carousel whose slides, previous/next buttons and page indicator all
 * come from caller-supplied composables, configured by an optional model. One pager state holder,
 * built from the item count and the loop flag, is shared by the pager, the auto-scroll call, both
 * button handlers and the indicator. A render tracker reports when the slides have rendered. Once
 * that has happened and the skeleton host reports Dismiss, isLoaded turns true and auto-play may
 * begin.
 */
package com.quasatra.app.androiduicore.ui.element.slot.carousel

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasatra.app.androiduicore.presentation.context.ComponentIndexProvider
import com.quasatra.app.androiduicore.presentation.context.ElementRenderTrackerProvider
import com.quasatra.app.androiduicore.presentation.context.LocalSkeletonHost
import com.quasatra.app.androiduicore.presentation.context.RenderState
import com.quasatra.app.androiduicore.presentation.context.RenderStatusTrigger
import com.quasatra.app.androiduicore.presentation.context.SkeletonState
import com.quasatra.app.morpheus.model.valueobject.CarouselElementModel
import com.quasatra.app.morpheus.model.valueobject.IndicatorType
import com.quasatra.app.morpheus.model.valueobject.PreNextType

import kotlinx.coroutines.launch

@Composable
fun CarouselContent(
    elementId: Int?,
    model: CarouselElementModel?,
    items: List<@Composable () -> Unit>,
    prevItems: @Composable () -> Unit,
    nextItems: @Composable () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    // Remembered once and passed to both the previous and next steps, so they share the same
    // instance across recompositions and clicks.
    val state = remember { InfiniteAutoScrollState() }

    // Collected as Compose state so that a skeleton change recomposes and restarts the
    // LaunchedEffect keyed on it below.
    val skeletonState by LocalSkeletonHost.current.skeletonStateFlow.collectAsState()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Looping needs more than one item and an explicit true from the model; a null model or
        // null flag gives false, and one item with infiniteLoop true still gives false.
        val infiniteLoop = items.size > 1 && (model?.infiniteLoop ?: false)

        val pagerStateHolder = rememberInfinitePagerStateHolder(
            infiniteLoop = infiniteLoop,
            initialPage = 0,
            pageCount = { items.size }
        )

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            var carouselItemsRenderState by remember { mutableStateOf(RenderState.START) }
            var isLoaded by remember { mutableStateOf(false) }

            // Auto-play defaults to true when the model or its field is null, but stays false
            // until isLoaded is set, so scrolling never starts before loading ends.
            val autoPlay by rememberUpdatedState(
                newValue = isLoaded && (model?.autoPlay ?: true)
            )

            RenderStatusTrigger(carouselItemsRenderState, elementId)

            // Reruns whenever either key changes; isLoaded is only ever set to true here and never
            // reset.
            LaunchedEffect(skeletonState, carouselItemsRenderState) {
                if (skeletonState == SkeletonState.Dismiss && carouselItemsRenderState == RenderState.FINISH) {
                    isLoaded = true
                }
            }

            // The expected count of 1 matches the single ComponentIndexProvider(0) child; its
            // completion callback sets FINISH, which feeds RenderStatusTrigger and the effect
            // above.
            ElementRenderTrackerProvider(expectedTotalElements = 1, onAllRendered = {
                carouselItemsRenderState = RenderState.FINISH
            }) {
                ComponentIndexProvider(0) {
                    // beyondViewportPageCount equals items.size, so up to that many pages beyond
                    // the visible one are kept composed.
                    HorizontalPager(
                        state = pagerStateHolder.pagerState,
                        modifier = Modifier.animateContentSize(),
                        beyondViewportPageCount = items.size,
                        verticalAlignment = Alignment.Top
                    ) { page ->
                        val actualIndex = pagerStateHolder.transformToExactPage(page)
                        // The mapped index is range-checked before indexing, so a page that maps
                        // outside 0 until items.size renders nothing instead of throwing.
                        if (actualIndex in 0 until items.size) {
                            items[actualIndex]()
                        }
                    }
                }
            }

            // The delay is the model value times 1000; a null model or delay gives 1 * 1000 =
            // 1000, and a model value of 3 gives 3000.
            infiniteAutoScroll(
                autoPlay,
                (model?.autoPlayDelay ?: 1L) * 1000,
                pagerStateHolder
            )

            // With a null model, null != PreNextType.none is true, so both buttons are shown by
            // default.
            if (model?.preNextType != PreNextType.none) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.CenterStart)
                        .clickable {
                            // The click handler cannot suspend, so the step runs in the remembered
                            // composition scope.
                            coroutineScope.launch {
                                carouselPrevStep(
                                    pagerStateHolder,
                                    state
                                )
                            }
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    prevItems.invoke()
                }
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.CenterEnd)
                        .clickable {
                            coroutineScope.launch {
                                // The next step receives the items list as well as the shared
                                // holder and state, unlike the previous step.
                                carouselNextStep(
                                    pagerStateHolder,
                                    items,
                                    state
                                )
                            }
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    nextItems.invoke()
                }
            }
        }

        // Lists of zero or one item force none. With more items and a null model, the subject is
        // null and falls to the else branch, giving the dot indicator.
        when (if (items.size > 1) model?.indicatorType else IndicatorType.none) {
            IndicatorType.dot -> {
                InfiniteDotIndicator(
                    pagerStateWrapper = pagerStateHolder
                )
            }

            IndicatorType.line -> {
                InfiniteLineIndicator(
                    pagerStateWrapper = pagerStateHolder
                )
            }

            IndicatorType.none -> {

            }

            else -> {
                InfiniteDotIndicator(
                    pagerStateWrapper = pagerStateHolder
                )
            }
        }
    }
}

// ---------------- Preview ----------------
@Preview
@Composable
fun DCCarouselPreview() {

    // The null element id and model exercise the defaults: no looping, a 1000 ms auto-play delay,
    // visible buttons and dot indicators for the three pages.
    CarouselContent(
        null,
        null,
        items = listOf(
            {
                Box(
                    modifier = Modifier
                        .height(200.dp)
                        .fillMaxWidth()
                        .background(Color.Red)
                ) {
                    Text("Page 1")
                }
            },
            {
                Box(
                    modifier = Modifier
                        .height(200.dp)
                        .fillMaxWidth()
                        .background(Color.Green)
                ) {
                    Text("Page 2")
                }
            },
            {
                Box(
                    modifier = Modifier
                        .height(200.dp)
                        .fillMaxWidth()
                        .background(Color.Blue)
                ) {
                    Text("Page 3")
                }
            }
        ),
        prevItems = {
            CarouselPrev(
                element = null
            )
        },
        nextItems = { CarouselNext(
            element = null
        ) },
    )
}
