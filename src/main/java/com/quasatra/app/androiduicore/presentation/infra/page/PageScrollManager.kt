package com.quasatra.app.androiduicore.presentation.infra.page

import androidx.compose.foundation.ScrollState

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Follows the main scroll of the pages drawn: each page registers its scroll state; its scroll
 * changes go to its callback, and currentPageScrollCallback hands them to the host (null: the page
 * left). scrollToTop scrolls the page shown last.
 */
class PageScrollManager(val currentPageScrollCallback: (ScrollState?) -> Unit) {
    /**
     * One registered page. Scrolled further than autoScrollToTopWeight of its scroll range, a
     * scroll to the top jumps to that point first and animates only the rest.
     */
    class PageScrollSnapshot(
        val scrollState: ScrollState,
        val scope: CoroutineScope,
        val onScroll: (ScrollState) -> Unit,
        val autoScrollToTopWeight: Float = 0.5f,
    ) {
        val maxScroll: Int get() = scrollState.maxValue

        /** The scroll position last reported. */
        var scrollY: Int = 0
            internal set

        /** Where a scroll to the top starts animating, from the scroll range last reported. */
        var jumpPoint: Int = 0
            internal set
    }

    private val _pages = ConcurrentHashMap<String, PageScrollSnapshot>()

    val pages: Map<String, PageScrollSnapshot> get() = _pages

    /** Key of the page registered last, the one shown. */
    var currentPageId: String? = null
        private set

    fun registerPage(pageId: String, scrollState: ScrollState, scope: CoroutineScope, onScroll: (ScrollState) -> Unit) {
        _pages[pageId] = PageScrollSnapshot(scrollState, scope, onScroll)
        currentPageId = pageId
    }

    fun unregisterPage(pageId: String) {
        _pages.remove(pageId)
        if (currentPageId == pageId) currentPageId = null
    }

    /** A page scrolled to scrollY (of maxScroll): remembered, and handed to the page's callback. */
    fun onScrollChanged(pageKey: String, scrollY: Int, maxScroll: Int, autoScrollToTopWeight: Float) {
        val page = _pages[pageKey] ?: return
        page.scrollY = scrollY.coerceIn(0, maxOf(maxScroll, 0))
        page.jumpPoint = (maxScroll * autoScrollToTopWeight).toInt()
        page.onScroll(page.scrollState)
    }

    /** Scrolls the page shown (or pageId) back to its top. */
    fun scrollToTop(pageId: String? = currentPageId) {
        val page = pageId?.let { _pages[it] } ?: return
        page.scope.launch {
            if (page.scrollState.value > page.jumpPoint) page.scrollState.scrollTo(page.jumpPoint)
            page.scrollState.animateScrollTo(0)
        }
    }
}
