/*
 * Turns one ViewInfo node into composable UI, recursing into children whose values arrive through
 * flows. A loading node draws nothing. A mapped node publishes its element id to the composables
 * below it and reports its visible flag to any enclosing child-visibility checker. It then picks a
 * renderer from the mix of its merged info type and its child shape. Switch-box and flow infos
 * with list children are checked first; the remaining cases go by child kind, and component and
 * tab-layout children are collected from their flows and fed back into renderView.
 */
package com.quasatra.app.androiduicore.presentation.element.renderer

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.media3.common.util.UnstableApi

import com.quasatra.app.androiduicore.presentation.context.localChildVisibleChecker
import com.quasatra.app.androiduicore.presentation.context.localElementId
import com.quasatra.app.androiduicore.presentation.element.utils.ChildAttributes
import com.quasatra.app.androiduicore.presentation.element.utils.DCConfigUtils
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ChildList
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ChildMap
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ComponentChild
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.MappedViewInfo
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.NoChild
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.SlotChild
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.TabLayoutSlotChild
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewInfo
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewLoading
import com.quasatra.app.androiduicore.presentation.infra.component.DCComponent
import com.quasatra.app.androiduicore.presentation.infra.component.LocalComponentUIState
import com.quasatra.app.androiduicore.ui.element.DCComponentAreaInfo
import com.quasatra.app.androiduicore.ui.element.DCComponentInfo
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.DCTabLayoutInfo
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.RenderTabLayoutElement
import com.quasatra.app.androiduicore.ui.element.xleaf.DCSwitchBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderDCSwitchBoxElement
import com.quasatra.app.androiduicore.ui.element.xleaf.flow.DCFlowInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.flow.RenderFlowElement

import kotlin.Pair

@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun renderView(viewInfo: ViewInfo) {
    // A ViewLoading node emits no composables.
    when (viewInfo) {
        is ViewLoading -> {

        }

        is MappedViewInfo -> {
            // Composables below here read this node's id through localElementId. A nested mapped
            // node provides its own id, which replaces this one for its subtree.
            CompositionLocalProvider(
                localElementId provides viewInfo.elementId
            ) {
                val rendererInfo = viewInfo.mergedInfo

                // The safe-call chain with == true turns a missing merged info, model or visible
                // flag into false. When no checker is provided, no visibility is reported.
                localChildVisibleChecker.current?.isVisible(rendererInfo?.model?.visible == true)

                val childView = viewInfo.childView

                // These type pairs are tested before the child-kind dispatch. A switch-box or flow
                // info with a ChildList therefore never reaches renderChildList.
                if (rendererInfo is DCSwitchBoxInfo && childView is ChildList) {
                    RenderDCSwitchBoxElement(
                        rendererInfo,
                        childView.childList,
                    )
                } else if (rendererInfo is DCFlowInfo && childView is ChildList) {
                    val elementId = viewInfo.elementId
                    val state = LocalComponentUIState.current
                    // Attribute models are looked up from the component UI state by this element's
                    // id.
                    val attrElementModels = DCConfigUtils.getChildAttrElementModelById(elementId, state)
                    // Each child is paired with the attribute model at the same index, and
                    // children past the end of the list get empty attributes. For example, with 3
                    // children and 2 models, the third child is paired with ChildAttributes(null,
                    // null). Models beyond the child count are ignored.
                    val mapList = childView.childList.mapIndexed { index, childFlow ->
                        val attrModel = if (index >= 0 && index < attrElementModels.size) attrElementModels[index] else
                            ChildAttributes(null, null)
                        Pair(
                            childFlow,
                            attrModel
                        )
                    }
                    RenderFlowElement(
                        elementId,
                        rendererInfo,
                        mapList
                    )
                } else {
                    when (childView) {
                        is ChildList -> {
                            renderChildList(viewInfo, childView)
                        }
                        is ChildMap -> {
                            // A ChildMap is drawn only when the merged info is a component area;
                            // in any other case this node renders nothing.
                            if (rendererInfo is DCComponentAreaInfo) {
                                DCComponent(viewInfo)
                            }
                        }
                        is ComponentChild -> {
                            if (rendererInfo is DCComponentInfo) {
                                val child = childView.child
                                val showLoading = false
                                // collectAsState subscribes to the child's flow, so this
                                // composable recomposes each time the flow emits a new ViewInfo.
                                val childFlow = child.flow.collectAsState()
                                when (childFlow.value) {
                                    is MappedViewInfo -> {
                                        val mv = childFlow.value as MappedViewInfo
                                        // Only a mapped child whose merged info is a component
                                        // area is drawn. Other mapped types produce nothing here.
                                        if (mv.mergedInfo is DCComponentAreaInfo) {
                                            DCComponent(mv)
                                        }
                                    }
                                    is ViewLoading -> {
                                        if (showLoading) {
                                            val vl = childFlow.value as ViewLoading
                                            Text(text = "loading component: ${vl.elementId}")
                                        }
                                    }
                                }
                            }
                        }
                        is SlotChild -> {
                            renderSlotChild(viewInfo, childView)
                        }
                        is TabLayoutSlotChild -> {
                            if (rendererInfo is DCTabLayoutInfo) {
                                // The tab-layout info is copied with the slot's section type and
                                // two composable lambdas. Each lambda collects its own slot flow
                                // and renders the current value with renderView. It draws nothing
                                // when the slot or its value is null.
                                RenderTabLayoutElement(
                                    rendererInfo.copy(
                                        sectionType = childView.sectionType,
                                        tabBar = {
                                            val mappedViewInfo = childView.tabBar?.flow?.collectAsState()?.value
                                            if (mappedViewInfo != null) {
                                                renderView(
                                                    viewInfo = mappedViewInfo
                                                )
                                            }
                                        },
                                        tabSection = {
                                            val mappedViewInfo = childView.tabSection?.flow?.collectAsState()?.value
                                            if (mappedViewInfo != null) {
                                                renderView(
                                                    viewInfo = mappedViewInfo
                                                )
                                            }
                                        },
                                    )
                                )
                            }
                        }
                        // NoChild is matched by equality rather than a type check. The node itself
                        // is then drawn as a leaf.
                        NoChild -> {
                            renderLeaf(
                                viewInfo
                            )
                        }
                    }
                }

            }

        }
    }

}
