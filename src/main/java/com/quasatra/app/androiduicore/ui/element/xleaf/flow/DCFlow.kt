/*
 * Renders a flow element by hosting an Android FlexboxLayout inside Compose through AndroidView.
 * RenderFlowElement handles visibility, click wrapping, the layout context's arrangements and
 * styling, then calls DCFlow. DCFlow turns the model's gap, wrap, axis and arrangement values into
 * Flexbox settings. On each update pass it trims surplus children, reuses or appends one
 * ComposeView per content entry, and sets that view's content from the entry's state flow. It then
 * posts updateComposeView to compute the child's flex layout params and the parent's spacer
 * dividers, while the trans* overloads map Arrangement or Alignment values onto JustifyContent and
 * AlignItems constants.
 */
package com.quasatra.app.androiduicore.ui.element.xleaf.flow

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.ViewGroup.LayoutParams
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.quasatra.app.androiduicore.presentation.context.DCStyleContextProvider
import com.quasatra.app.androiduicore.presentation.context.DCStyleLayoutMeta
import com.quasatra.app.androiduicore.presentation.context.LocalDCStyleLayoutContext
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.context.wrapper.LocalElementNearestClickEvent
import com.quasatra.app.androiduicore.presentation.element.renderer.renderView
import com.quasatra.app.androiduicore.presentation.element.utils.ChildAttributes
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewStateFlow
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.morpheus.model.valueobject.Alignment
import com.quasatra.app.morpheus.model.valueobject.Arrangement
import com.quasatra.app.morpheus.model.valueobject.AutoSizeUnit
import com.quasatra.app.morpheus.model.valueobject.FlowElementModel
import com.quasatra.app.morpheus.model.valueobject.MainAxis
import com.quasatra.app.morpheus.model.valueobject.PercentSizeUnit
import com.quasatra.app.morpheus.model.valueobject.PixelSizeUnit
import com.quasatra.app.morpheus.model.valueobject.SizeUnit
import com.quasatra.app.morpheus.model.valueobject.Style
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import kotlinx.coroutines.launch

/**
 * Only a pixel size unit yields a limit: its value is read as dp and converted to whole pixels
 * with the given density, e.g. 48 at density 2.0 gives 96. Percent, auto, null or a null value
 * give null, so callers keep their default.
 */
private fun getDimensionLimitation(
    dimensionLimitation: SizeUnit?,
    localDensity: Density
): Int? {
    return when (dimensionLimitation) {
        is PixelSizeUnit -> with(localDensity) { dimensionLimitation.value?.toFloat()?.dp?.toPx()?.toInt() }
        else -> null
    }
}

/**
 * Gap values and pixel sizes in the model are read as dp and converted with the current
 * LocalDensity; the click handler comes from LocalElementNearestClickEvent.
 */
@Composable
fun DCFlow(
    elementId: String,
    modifier: Modifier = Modifier,
    model: FlowElementModel,
    contentList: List<Pair<ViewStateFlow, ChildAttributes>>
) {
    val localDensity = LocalDensity.current // Compose Density
    val flowModel = model
    // A missing gap or side counts as 0; e.g. horizontal 8 at density 3 gives 24 px.
    val hGap = with(localDensity) {
        (model.gap?.horizontal ?: 0).dp.toPx().toInt()
    }
    val vGap = with(localDensity) {
        (model.gap?.vertical ?: 0).dp.toPx().toInt()
    }
    // Wrapping is on only when the wrap enum's name is exactly "wrap"; any other value gives
    // NOWRAP.
    val wrap = (flowModel.wrap.name == "wrap")
    val flexDirection =
        if (flowModel.mainAxis == MainAxis.vertical) FlexDirection.COLUMN else FlexDirection.ROW
    // The main-axis arrangement feeds justifyContent and the other axis feeds alignItems, so with
    // a vertical main axis the vertical arrangement is the main one; each field's declared type
    // picks the trans* overload.
    val justifyContent = if (flowModel.mainAxis == MainAxis.vertical) {
        transMainAxis(flowModel.verticalArrangement)
    } else {
        transMainAxis(flowModel.horizontalArrangement)
    }
    val alignItems = if (flowModel.mainAxis == MainAxis.vertical) {
        transCrossAxis(flowModel.horizontalArrangement)
    } else {
        transCrossAxis(flowModel.verticalArrangement)
    }
    val clickEvent = LocalElementNearestClickEvent.current
    val coroutineScope = rememberCoroutineScope()
    // Rebuilt only when the nearest handler changes; the handler runs in a coroutine on the
    // composition's scope, which is cancelled when DCFlow leaves composition.
    val nearestClickEvent = remember(clickEvent) {
        {
            coroutineScope.launch {
                clickEvent?.invoke()
            }
        }
    }
    val interactionEvent = remember { MutableInteractionSource() }

    // The factory runs once per AndroidView instance, so all configuration lives in update; update
    // is remembered on every value it reads, so a new lambda, and a rerun, comes only when one of
    // them changes.
    AndroidView(
        factory = { context ->
            FlexboxLayout(context) // 创建一个FlexBoxLayout
        },
        modifier = modifier
            .clickable(interactionSource = interactionEvent, indication = null) {
                // Without a nearest handler the area stays clickable but does nothing, and the
                // null indication means no ripple in either case.
                if (clickEvent != null) {
                    nearestClickEvent()
                }
            },
        update = remember(
            flexDirection,
            wrap,
            flowModel,
            justifyContent,
            alignItems,
            contentList,
            vGap,
            hGap,
            localDensity
        ) {
            { flexboxLayout: FlexboxLayout -> // 布局 update 刷新回调
                // 设置方向
                flexboxLayout.flexDirection = flexDirection
                // 设置是否自动换行
                flexboxLayout.flexWrap = if (wrap) FlexWrap.WRAP else FlexWrap.NOWRAP
                // 获取主轴灵活度相关的参数
                val mainAxis: MainAxis? = flowModel.mainAxis
                // A positive grow makes the container fill its parent along the main axis; a null
                // or zero grow wraps content, and the params default grow to 0 and shrink to 1.
                val flexGrow: Int? = flowModel.grow
                val flexShrink: Int? = flowModel.shrink
                //  主轴方向 设置对应的 flexGrow, 如果为不容许某个item盖过另外的item的flexGrow为 0
                if (mainAxis == MainAxis.vertical) {
                    // Vertical main axis: width always matches the parent, height depends on grow.
                    flexboxLayout.layoutParams = FlexboxLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        if ((flexGrow != null) && (flexGrow > 0)) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
                    ).apply {
                        this.flexGrow = flexGrow?.toFloat() ?: 0f
                        this.flexShrink = flexShrink?.toFloat() ?: 1f
                    }
                } else {
                    // Horizontal main axis: width depends on grow, height always wraps content.
                    flexboxLayout.layoutParams = FlexboxLayout.LayoutParams(
                        if ((flexGrow != null) && (flexGrow > 0)) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    ).apply {
                        this.flexGrow = flexGrow?.toFloat() ?: 0f
                        this.flexShrink = flexShrink?.toFloat() ?: 1f
                    }
                }
                // 设置主轴对齐方式
                flexboxLayout.justifyContent = justifyContent
                // 设置交叉轴对齐方式
                flexboxLayout.alignItems = alignItems
                // Children beyond the current content list are removed.
                if (flexboxLayout.childCount > contentList.size) {
                    // Trimming first keeps child index i aligned with content entry i; e.g. 5
                    // children and 3 entries removes indices 3 and 4.
                    flexboxLayout.removeViews(contentList.size, flexboxLayout.childCount - contentList.size)
                }
                // 更新 flexboxLayout 的子view的一些属性
                contentList.forEachIndexed { index: Int, contentPair: Pair<ViewStateFlow, ChildAttributes> ->
                    val composeChildView: ComposeView =
                        flexboxLayout.getChildAt(index) as? ComposeView ?: run {
                            // 如果之前未添加按需添加
                            ComposeView(flexboxLayout.context).also {
                                // Children are added in index order, so an appended view takes the
                                // current index when no child exists there yet.
                                flexboxLayout.addView(it)
                            }
                        }
                    // Called on every update pass, replacing the child's content with one that
                    // collects this entry's flow, so later emissions recompose only this child.
                    composeChildView.setContent {
                        val viewInfoState = contentPair.first.flow.collectAsState()
                        renderView(viewInfoState.value)
                    }
                    // Params are applied in a posted runnable after this callback returns;
                    // View.post holds the runnable until the view is attached if it is not yet.
                    composeChildView.post {
                        updateComposeView(
                            composeChildView,
                            flexboxLayout,
                            contentPair.second,
                            vGap,
                            hGap,
                            localDensity
                        )
                    }
                }
            }
        }
    )
}

/**
 * A model with visible set to false renders nothing, while a null model still renders with a
 * default FlowElementModel; the wrapper's event type and payload are then null.
 */
@Composable
fun RenderFlowElement(
    elementId: String,
    info: DCFlowInfo,
    contentList: List<Pair<ViewStateFlow, ChildAttributes>>
) {
    val flowModel: FlowElementModel? = info.model
    if (flowModel != null && !flowModel.visible) return
    val flowStyle: Style? = info.style

    ElementWrapper(
        context = ElementWrapperContext.from(
            model = info.model,
            event = ElementWrapperContext.Event(
                type = info.model?.clickEvents,
                payload = info.model?.actionPayload
            ),
        )
    ) {
        // Descendants read this flow's own arrangements from the layout context; copy keeps every
        // other field of the inherited meta.
        val layoutMeta = LocalDCStyleLayoutContext.current
        // 创建修改后的 layoutMeta
        val updatedLayoutMeta = layoutMeta.copy(
            horizontalArrangement = flowModel?.horizontalArrangement,
            verticalArrangement = flowModel?.verticalArrangement
        )
        DCStyleContextProvider(layoutMeta = updatedLayoutMeta) {
            DCStyleContainer(
                elementType = "Flow",
                style = flowStyle,
            ) {
                DCFlow(
                    elementId = elementId,
                    model = flowModel ?: FlowElementModel(),
                    contentList = contentList
                )
            }
        }
    }
}

/**
 * Builds fresh params on every call, so values from an earlier pass never carry over; grow
 * defaults to 0 and shrink to 1 when the child gives none.
 */
private fun updateComposeView(
    composeView: ComposeView,
    parentFlowboxLayout: FlexboxLayout,
    childAttr: ChildAttributes,
    vGap: Int,
    hGap: Int,
    localDensity: Density
) {
    var newLayoutParam = FlexboxLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT
    ).apply {
        val flexItemAttr = childAttr.flowAttr
        // 设置 flexGrow
        this.flexGrow = flexItemAttr?.grow?.toFloat() ?: 0f
        // 设置 flexShrink
        this.flexShrink = flexItemAttr?.shrink?.toFloat() ?: 1f
    }
    // 设置分割线，效果相当于设置 XMargin 和 YMargin
    parentFlowboxLayout.showDividerHorizontal = FlexboxLayout.SHOW_DIVIDER_MIDDLE
    // Every child's call resets the same parent dividers; SHOW_DIVIDER_MIDDLE puts them only
    // between items and lines, never at the edges.
    parentFlowboxLayout.showDividerVertical = FlexboxLayout.SHOW_DIVIDER_MIDDLE
    // Draws nothing and only reports a height, so vGap px of vertical space is inserted.
    parentFlowboxLayout.dividerDrawableHorizontal = object : Drawable() {
        override fun draw(canvas: Canvas) {}
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        override fun getOpacity(): Int = PixelFormat.TRANSPARENT
        override fun getIntrinsicHeight(): Int = vGap
    }
    // Draws nothing and only reports a width, so hGap px of horizontal space is inserted.
    parentFlowboxLayout.dividerDrawableVertical = object : Drawable() {
        override fun draw(canvas: Canvas) {}
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        override fun getOpacity(): Int = PixelFormat.TRANSPARENT
        override fun getIntrinsicWidth(): Int = hGap
    }
    // Min sizes apply only for pixel units; any other unit leaves Flexbox's default.
    val minHeight = childAttr.style?.sizing?.minHeight
    val minHeightNum = getDimensionLimitation(minHeight, localDensity)
    val minWidth = childAttr.style?.sizing?.minWidth
    val minWidthNum = getDimensionLimitation(minWidth, localDensity)
    minWidthNum?.let { newLayoutParam.minWidth = it }
    minHeightNum?.let { newLayoutParam.minHeight = it }
    // Basis sets the child's starting main-axis size before grow and shrink act.
    val basis = childAttr.flowAttr?.basis
    when (basis) {
        // 只支持固定值
        is PixelSizeUnit -> {
            // A pixel basis is converted from dp and sets only the main-axis size; zero or
            // negative values keep wrap content.
            getDimensionLimitation(basis, localDensity)?.takeIf { it > 0 }?.let {
                // Example: basis 120 at density 2 in a ROW parent sets width to 240 px, and height
                // stays wrap content.
                if (parentFlowboxLayout.flexDirection == FlexDirection.COLUMN) newLayoutParam.height = it else newLayoutParam.width = it
            }
        }

        // 百分比
        is PercentSizeUnit -> {
            // Non-positive values are ignored, the fraction is dropped, and the percent is stored
            // as a fraction of one. Example: 33.7 becomes 0.33f.
            basis.value?.takeIf { it > 0 }?.toInt()?.let { newLayoutParam.flexBasisPercent = it.toFloat() / 100f }
        }

        null,
        is AutoSizeUnit -> {
            // auto default content-auto
        }
    }
    // Assigning layoutParams makes the child lay out again with the new values.
    composeView.layoutParams = newLayoutParam
}

/**
 * Stretch has no justify-content counterpart and falls back to FLEX_START like null. The when has
 * no else and lists every constant, so a new Arrangement constant stops compilation until it is
 * mapped here and in transCrossAxis.
 */
private fun transMainAxis(alignment: Arrangement?): Int {
    return when (alignment) {
        Arrangement.start,
        Arrangement.stretch,
        null -> {
            JustifyContent.FLEX_START
        }

        Arrangement.center -> {
            JustifyContent.CENTER
        }

        Arrangement.end -> {
            JustifyContent.FLEX_END
        }

        Arrangement.spaceBetween -> {
            JustifyContent.SPACE_BETWEEN
        }

        Arrangement.spaceAround -> {
            JustifyContent.SPACE_AROUND
        }

        Arrangement.spaceEvenly -> {
            JustifyContent.SPACE_EVENLY
        }
    }
}

/**
 * Spacing values have no align-items counterpart and fall back to FLEX_START; only stretch
 * stretches children across the line.
 */
private fun transCrossAxis(alignment: Arrangement?): Int {
    return when (alignment) {
        Arrangement.start,
        Arrangement.spaceBetween,
        Arrangement.spaceAround,
        Arrangement.spaceEvenly,
        null -> {
            AlignItems.FLEX_START
        }

        Arrangement.center -> {
            AlignItems.CENTER
        }

        Arrangement.end -> {
            AlignItems.FLEX_END
        }

        Arrangement.stretch -> {
            AlignItems.STRETCH
        }
    }
}

/**
 * Top acts as start and bottom as end; stretch and baseline fall back to FLEX_START on the main
 * axis.
 */
private fun transMainAxis(alignment: Alignment?): Int {
    return when (alignment) {
        Alignment.top,
        Alignment.stretch,
        Alignment.baseline,
        null -> {
            JustifyContent.FLEX_START
        }

        Alignment.center -> {
            JustifyContent.CENTER
        }

        Alignment.bottom -> {
            JustifyContent.FLEX_END
        }

        Alignment.spaceBetween -> {
            JustifyContent.SPACE_BETWEEN
        }

        Alignment.spaceAround -> {
            JustifyContent.SPACE_AROUND
        }

        Alignment.spaceEvenly -> {
            JustifyContent.SPACE_EVENLY
        }

    }
}

/**
 * Baseline maps to FLEX_START, not AlignItems.BASELINE, and the spacing values also fall back to
 * start.
 */
private fun transCrossAxis(alignment: Alignment?): Int {
    return when (alignment) {
        Alignment.top,
        Alignment.spaceBetween,
        Alignment.spaceAround,
        Alignment.spaceEvenly,
        Alignment.baseline,
        null -> {
            AlignItems.FLEX_START
        }

        Alignment.center -> {
            AlignItems.CENTER
        }

        Alignment.bottom -> {
            AlignItems.FLEX_END
        }

        Alignment.stretch -> {
            AlignItems.STRETCH
        }
    }
}
