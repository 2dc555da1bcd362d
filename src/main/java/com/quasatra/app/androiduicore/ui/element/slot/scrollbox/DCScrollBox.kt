/*
 * Lays out a horizontally scrolling grid of items and draws each item only once it scrolls near
 * the visible area. DCScrollDistinctBox spreads the items across rows and gives each slot a
 * fixed-width placeholder plus a tracker. The tracker watches the caller's ScrollState and tests
 * the slot's pixel range against the viewport plus a forward preload margin. When the slot is in
 * range, a per-slot flag turns on and the real content replaces the placeholder. The same
 * ScrollState drives optional back and forward buttons, while DCScrollDuplicateBox is a plain
 * single-row scroller.
 */
package com.quasatra.app.androiduicore.ui.element.slot.scrollbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasatra.app.androiduicore.presentation.context.ScrollBoxConfigProvider
import com.quasatra.app.morpheus.model.valueobject.PreNextType
import com.quasatra.app.morpheus.model.valueobject.ScrollBoxElementModel

import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

@Composable
@Preview
fun DCScrollBoxPreview() {
}

/**
 * @param prevItems 向前滚动按钮的内容
 * @param nextItems 向后滚动按钮的内容
 * @param selectorList 按行分布展示的选项
 */
@Composable
fun DCScrollDistinctBox(
    model: ScrollBoxElementModel? = null,
    scrollState: ScrollState,
    prevItems: @Composable (() -> Unit),
    nextItems: @Composable (() -> Unit),
    selectorList: List<@Composable () -> Unit> = emptyList()
) {
    // The scope survives recomposition, so the click handlers can launch the suspending
    // animateScrollBy calls from it.
    val coroutineScope = rememberCoroutineScope()
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val density = LocalDensity.current.density

    // itemSize is a percentage of screen width; with no model it falls back to 33, and itemPerLine
    // falls back to 1.
    val itemSize = model?.itemSize ?: 33
    val itemPerLine = model?.itemPerLine ?: 1

    // Example: a 400dp-wide screen with itemSize 33 gives 400 * 33 * 0.01 = 132dp per item.
    val itemWidth: Double = screenWidthDp * itemSize * 0.01
    val itemHeight: Double? = null

    // Deals items out column by column: each chunk is one column and its i-th item goes to row i,
    // so itemPerLine sets the number of rows. Example: items a..e with itemPerLine 2 give rows
    // [a,c,e] and [b,d]. chunked throws if itemPerLine is zero or less.
    val itemLines = remember(itemPerLine, selectorList) {
        val lines = List<MutableList<@Composable () -> Unit>>(itemPerLine) {
            mutableListOf()
        }
        selectorList.chunked(itemPerLine).forEach { lineItems ->
            lineItems.forEachIndexed { i, selectItem ->
                lines[i].add(selectItem)
            }
        }
        lines
    }

    Box(Modifier.fillMaxWidth()) {
        ScrollBoxConfigProvider(true) {
            Column(Modifier.fillMaxWidth().horizontalScroll(scrollState)) {
                itemLines.forEach { lineItems ->
                    Row {
                        lineItems.forEachIndexed { i, selectItem ->
                            val space = model?.spaceBetween
                            // Per-slot flag that stays false until the tracker first reports the
                            // slot in range.
                            val visibleState = remember { mutableStateOf(false) }
                            // itemHeight is null, so the then branch adds a plain Modifier and
                            // each slot takes its content's height.
                            Box(
                                modifier = Modifier
                                    .width(itemWidth.dp)
                                    .then(
                                        itemHeight?.let { height ->
                                            Modifier.height(height.dp)
                                        } ?: Modifier
                                    )
                            ) {
                                // Once the flag turns true, the else branch leaves composition and
                                // cancels its tracker, so a shown item stays shown after scrolling
                                // away.
                                if (visibleState.value) {
                                    selectItem()
                                } else {
                                    // Pixel stride of one slot including the gap after it,
                                    // matching the Spacer below. Example: 132dp at density 2 with
                                    // space 8 gives 264 + 16 = 280px.
                                    val itemWidthPx = remember(itemWidth, space) {
                                        ((itemWidth * density).toInt()) + ((space?.times(density))?.toInt() ?: 0)
                                    }
                                    val onVisibleChanged = remember {
                                        { visible: Boolean -> visibleState.value = visible }
                                    }

                                    // 跟踪 item 是否可见
                                    TrackItemVisibility(
                                        scrollState = scrollState,
                                        index = i,
                                        itemWidth = itemWidthPx,
                                        onVisibleChanged = onVisibleChanged,
                                        preloadItemCount = 5
                                    )
                                    // 不可见状态占位组件
                                    Spacer(modifier = Modifier.width(itemWidth.dp).height(100.dp))
                                }
                            }
                            // Gaps go only between items in a row, never after the last one.
                            if (space != null) {
                                if (lineItems.size > 1 && i != lineItems.lastIndex) {
                                    Spacer(modifier = Modifier.width(space.dp))
                                }
                            }
                        }
                    }
                }
            }

        }
        // A null model also passes, because null is not equal to PreNextType.none; maxValue > 0
        // means the content is wider than the viewport.
        if (model?.preNextType != PreNextType.none && scrollState.maxValue > 0) {
            Box(
                Modifier.size(40.dp).align(Alignment.CenterStart).clickable {
                    coroutineScope.launch {
                        // Pages back by 80% of the visible width, for example 800px for a 1000px
                        // viewport.
                        scrollState.animateScrollBy(-scrollState.viewportSize * 0.8f)
                    }
                }) {
                prevItems()
            }
            Box(
                Modifier.size(40.dp).align(Alignment.CenterEnd).clickable {
                    coroutineScope.launch {
                        scrollState.animateScrollBy(scrollState.viewportSize * 0.8f)
                    }
                }) {
                nextItems()
            }
        }
    }
}

/**
 * @param prevItems 向前滚动按钮的内容
 * @param nextItems 向后滚动按钮的内容
 * @param item 横向滚动展示的内容
 */
@Composable
fun DCScrollDuplicateBox(
    model: ScrollBoxElementModel? = null,
    prevItems: @Composable (() -> Unit),
    nextItems: @Composable (() -> Unit),
    item: @Composable (() -> Unit)
) {
    Text("我是 DCScrollDuplicateBox")
    // The row keeps its own scroll state, is fixed at 300dp tall, and draws item directly without
    // the placeholder path.
    Row(Modifier.height(300.dp).horizontalScroll(rememberScrollState())) {
        item()
    }
}

// 默认的预加载 item 的个数
private const val DEFAULT_PRELOAD_ITEM_COUNT = 0
// 默认的防抖延迟时间（毫秒）
private const val DEFAULT_DEBOUNCE_MILLS = 5L

// 跟踪 item 可见性的函数，加入预加载和防抖
@Composable
private fun TrackItemVisibility(
    scrollState: ScrollState,
    index: Int,
    itemWidth: Int,
    preloadItemCount: Int = DEFAULT_PRELOAD_ITEM_COUNT, // 预加载的 item 个数
    debounceMills: Long = DEFAULT_DEBOUNCE_MILLS, // 防抖延迟时间
    onVisibleChanged: (Boolean) -> Unit // 可见性变化回调
) {
    // snapshotFlow emits the current offset first, so slots already in range switch on after the
    // first 5ms quiet period. After that, offsets are checked only once scrolling pauses that
    // long.
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.value }
            .debounce(debounceMills) // 防抖处理
            .collect {
                val visible = scrollState.isItemInViewport(index, itemWidth, preloadItemCount)
                onVisibleChanged(visible)
            }
    }
}

// 检查 item 是否在当前的可视区域内 (包含预加载区域)
private fun ScrollState.isItemInViewport(index: Int, itemWidth: Int, preloadItemCount: Int): Boolean {
    val scrollValue = value // 当前滚动的偏移量
    val viewportSize = viewportSize // 可视区域的宽度（像素）
    val itemStart = index * itemWidth

    val visibleStartX = scrollValue // 可视区域起始位置
    // The preload margin extends the window only forward. Example: scroll 0, viewport 1000, stride
    // 280 and preload 5 give an end of 2400. Index 8 starts at 2240 and counts as visible, while
    // index 9 starts at 2520 and does not.
    val visibleEndX = scrollValue + viewportSize  + (preloadItemCount * itemWidth)

    val itemEnd = itemStart + itemWidth

    // The comparisons are strict, so an item that only touches an edge of the window counts as not
    // visible.
    return itemEnd > visibleStartX && itemStart < visibleEndX // 只要有重叠区域，就认为可见
}
