/*
 * Renders the design-cloud container elements in Compose. Each Info class pairs an element's Style
 * with its mapped model, and each Render function arranges a list of already-built child
 * composables as a Box, Row, Column, grid or sideways-scrolling row. Every renderer goes through
 * ContainerElement, which skips the element when its model says it is not visible, wraps it with
 * the model's click events and action payload, and draws the style box around the layout. Align
 * strings from the model are turned into Compose alignments, and unknown values fall back to start
 * or top.
 */
package com.quasatra.app.androiduicore.ui.element.xleaf

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.BoxElementModel
import com.quasatra.app.morpheus.model.valueobject.ButtonElementModel
import com.quasatra.app.morpheus.model.valueobject.ColumnElementModel
import com.quasatra.app.morpheus.model.valueobject.GridElementModel
import com.quasatra.app.morpheus.model.valueobject.RowElementModel
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.TabScrollBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.TabSectionElementModel

/**
 * Each Info holds the nullable style and model that one renderer reads. A null model means
 * defaults: drawn, no gap, start or top alignment, and 2 grid columns.
 */
data class DCBoxInfo(override val style: Style?, override val model: BoxElementModel?) : DCElementUIInfo

data class DCButtonInfo(override val style: Style?, override val model: ButtonElementModel?) : DCElementUIInfo

data class DCRowInfo(override val style: Style?, override val model: RowElementModel?) : DCElementUIInfo

data class DCColumnInfo(override val style: Style?, override val model: ColumnElementModel?) : DCElementUIInfo

data class DCGridInfo(override val style: Style?, override val model: GridElementModel?) : DCElementUIInfo

data class DCTabSectionInfo(override val style: Style?, override val model: TabSectionElementModel?) : DCElementUIInfo

data class DCTabScrollBoxInfo(override val style: Style?, override val model: TabScrollBoxElementModel?) : DCElementUIInfo

/** Draws a container element: hidden when its model says so, clickable by its events, inside its style box. */
@Composable
internal fun ContainerElement(info: DCElementUIInfo, content: @Composable () -> Unit) {
    val model = info.model
    // Only an explicit false hides the element; a null model or null visible still draws it.
    // Returning here also skips the wrapper, so a hidden element handles no clicks and has no
    // style box.
    if (model?.visible == false) return
    // With a null model, both the click events and the action payload passed in the Event are
    // null.
    ElementWrapper(ElementWrapperContext.from(model, ElementWrapperContext.Event(model?.clickEvents, model?.actionPayload))) {
        DCStyleContainer(style = info.style, content = content)
    }
}

/**
 * Used by Column. "center" and "end" are mapped; null, "start" or any unknown value gives Start.
 */
private fun horizontalAlignment(align: String?): Alignment.Horizontal = when (align) {
    "center" -> Alignment.CenterHorizontally
    "end" -> Alignment.End
    else -> Alignment.Start
}

/**
 * Used by Row, whose cross axis is vertical, so "end" and "bottom" both give Bottom; anything else
 * gives Top.
 */
private fun verticalAlignment(align: String?): Alignment.Vertical = when (align) {
    "center" -> Alignment.CenterVertically
    "end", "bottom" -> Alignment.Bottom
    else -> Alignment.Top
}

/** Children stacked on each other. */
@Composable
fun RenderBoxElement(info: DCBoxInfo, contentList: List<@Composable () -> Unit>) {
    // A Box aligns in two dimensions, so "end" gives BottomEnd: the children sit in the bottom
    // right corner, not only at the end.
    val alignment = when (info.model?.align) {
        "center" -> Alignment.Center
        "end" -> Alignment.BottomEnd
        else -> Alignment.TopStart
    }
    ContainerElement(info) {
        // Children are drawn in list order, so later ones are painted over earlier ones.
        Box(contentAlignment = alignment) { contentList.forEach { it() } }
    }
}

/** Children as the label of a button; its click events make it clickable. */
@Composable
fun RenderButtonElement(info: DCButtonInfo, contentList: List<@Composable () -> Unit>) {
    ContainerElement(info) {
        // The button ignores the model's align and always centres its label; it is clickable only
        // through ContainerElement's wrapper.
        Box(contentAlignment = Alignment.Center) { contentList.forEach { it() } }
    }
}

/** Children side by side. */
@Composable
fun RenderRowElement(info: DCRowInfo, contentList: List<@Composable () -> Unit>) {
    ContainerElement(info) {
        // spacedBy puts the gap only between children, not at the ends. A null gap gives 0 dp, so
        // the children touch.
        Row(
            horizontalArrangement = Arrangement.spacedBy((info.model?.gap ?: 0).dp),
            verticalAlignment = verticalAlignment(info.model?.align)
        ) { contentList.forEach { it() } }
    }
}

/** Children one under the other. */
@Composable
fun RenderColumnElement(info: DCColumnInfo, contentList: List<@Composable () -> Unit>) {
    ContainerElement(info) {
        Column(
            verticalArrangement = Arrangement.spacedBy((info.model?.gap ?: 0).dp),
            horizontalAlignment = horizontalAlignment(info.model?.align)
        ) { contentList.forEach { it() } }
    }
}

/**
 * Children in a grid of columns (default 2) equal columns, row by row, gap dp apart. Not a lazy
 * grid: it sits inside the page's own vertical scroll.
 */
@Composable
fun RenderGridElement(info: DCGridInfo, contentList: List<@Composable () -> Unit>) {
    // chunked throws on a size below 1, so a columns value of 0 or -3 is turned into one column.
    val columns = (info.model?.columns ?: 2).coerceAtLeast(1)
    val gap = (info.model?.gap ?: 0).dp
    ContainerElement(info) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(gap)) {
            // For example, 5 children with 2 columns give the rows [0,1], [2,3] and [4].
            contentList.chunked(columns).forEach { rowItems ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap)) {
                    // Every cell has weight 1, so all columns share the row's width equally.
                    rowItems.forEach { item -> Box(Modifier.weight(1f)) { item() } }
                    // The short last row gets one Spacer per missing cell, for example 1 for [4]
                    // above, so its item keeps one column's width instead of stretching across the
                    // row.
                    repeat(columns - rowItems.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/** The sections of a tab layout, one under the other. */
@Composable
fun RenderTabSectionElement(info: DCTabSectionInfo, contentList: List<@Composable () -> Unit>) {
    ContainerElement(info) {
        // Each section spans the full width; the model's gap and align are not applied here.
        Column(Modifier.fillMaxWidth()) { contentList.forEach { it() } }
    }
}

/** The tabs of a tab layout's bar, side by side, scrolling sideways. */
@Composable
fun RenderTabScrollBoxElement(info: DCTabScrollBoxInfo, contentList: List<@Composable () -> Unit>) {
    ContainerElement(info) {
        // rememberScrollState keeps the scroll offset across recompositions, and the tabs are
        // centred within the bar's height.
        Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
            contentList.forEach { it() }
        }
    }
}
