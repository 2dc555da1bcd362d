package com.quasatra.app.androiduicore.ui.element.slot.carousel

import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.delay

/** Pages a looping pager offers: enough that a user never swipes to either end. */
private const val INFINITE_PAGE_COUNT = 10_000

/**
 * A pager that can loop: when looping it runs over INFINITE_PAGE_COUNT virtual pages, each standing
 * for the item at its index modulo the item count; otherwise its pages are the items.
 */
@Stable
class InfinitePagerStateHolder(
    val infiniteLoop: Boolean,
    val pagerState: PagerState,
    private val itemCount: () -> Int,
) {
    /** The number of items (not of virtual pages). */
    val pageCount: Int get() = itemCount()

    /** The item a pager page shows; -1 when there are no items. */
    fun transformToExactPage(page: Int): Int {
        val count = pageCount
        if (count <= 0) return -1
        return if (infiniteLoop) page.mod(count) else page
    }

    /** The item currently shown. */
    val currentExactPage: Int get() = transformToExactPage(pagerState.currentPage)
}

@Composable
fun rememberInfinitePagerStateHolder(
    infiniteLoop: Boolean,
    initialPage: Int,
    pageCount: () -> Int,
): InfinitePagerStateHolder {
    val currentPageCount by rememberUpdatedState(pageCount)
    // A new pager when looping is switched on or off, since the page numbers mean other items then.
    val pagerState = key(infiniteLoop) {
        val count = pageCount()
        val startPage = if (infiniteLoop && count > 0) {
            // The middle page showing the initial item, so there is room to swipe both ways.
            val middle = INFINITE_PAGE_COUNT / 2
            middle - middle.mod(count) + initialPage
        } else {
            initialPage
        }
        rememberPagerState(initialPage = startPage) {
            if (infiniteLoop) INFINITE_PAGE_COUNT else currentPageCount()
        }
    }
    return remember(infiniteLoop, pagerState) {
        InfinitePagerStateHolder(infiniteLoop, pagerState) { currentPageCount() }
    }
}

/** Guards the carousel's arrow steps: a step that comes while another one runs is dropped. */
class InfiniteAutoScrollState {
    var isStepping: Boolean = false
        private set

    /** Runs step unless one is already running. */
    suspend fun runStep(step: suspend () -> Unit) {
        if (isStepping) return
        isStepping = true
        try {
            step()
        } finally {
            isStepping = false
        }
    }
}

/**
 * Moves the pager one page on every delayMillis while autoPlay is on and the user is not dragging it;
 * without looping, the last page goes back to the first.
 */
@Composable
fun infiniteAutoScroll(autoPlay: Boolean, delayMillis: Long, pagerStateHolder: InfinitePagerStateHolder) {
    val pagerState = pagerStateHolder.pagerState
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()
    LaunchedEffect(autoPlay, delayMillis, pagerState, isDragged) {
        if (!autoPlay || isDragged || delayMillis <= 0) return@LaunchedEffect
        while (true) {
            delay(delayMillis)
            val count = pagerStateHolder.pageCount
            if (count <= 1) continue
            val next = if (pagerStateHolder.infiniteLoop || pagerState.currentPage < count - 1) {
                pagerState.currentPage + 1
            } else {
                0
            }
            pagerState.animateScrollToPage(next)
        }
    }
}

/** The arrow step back: one page back; without looping, the first page goes to the last. */
suspend fun carouselPrevStep(pagerStateHolder: InfinitePagerStateHolder, state: InfiniteAutoScrollState) {
    state.runStep {
        val pagerState = pagerStateHolder.pagerState
        val count = pagerStateHolder.pageCount
        if (count <= 1) return@runStep
        val target = if (pagerStateHolder.infiniteLoop || pagerState.currentPage > 0) {
            pagerState.currentPage - 1
        } else {
            count - 1
        }
        pagerState.animateScrollToPage(target)
    }
}

/** The arrow step forward: one page on; without looping, the last of items goes to the first. */
suspend fun carouselNextStep(
    pagerStateHolder: InfinitePagerStateHolder,
    items: List<@Composable () -> Unit>,
    state: InfiniteAutoScrollState,
) {
    state.runStep {
        val pagerState = pagerStateHolder.pagerState
        if (items.size <= 1) return@runStep
        val target = if (pagerStateHolder.infiniteLoop || pagerState.currentPage < items.size - 1) {
            pagerState.currentPage + 1
        } else {
            0
        }
        pagerState.animateScrollToPage(target)
    }
}
