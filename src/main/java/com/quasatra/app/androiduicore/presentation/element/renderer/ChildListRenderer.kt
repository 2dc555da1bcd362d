/*
 * Renders a container element's children. renderChildList decides whether the children may load
 * lazily, toComposable turns each child's state flow into a composable slot, and
 * renderListChildView hands the slot list to the renderer that matches the container's UI info
 * type. Each slot either collects its flow and calls renderView, or in lazy mode defers to
 * LazyRenderer for children that fail isAllWithoutDataMapping. The lazy decision reads the
 * composition locals localLazyProperty and localMeshItemCallback, so it depends on where the call
 * sits in the tree.
 */
package com.quasatra.app.androiduicore.presentation.element.renderer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.quasatra.app.androiduicore.presentation.element.renderer.lazyloading.LazyRenderer
import com.quasatra.app.androiduicore.presentation.element.renderer.lazyloading.localLazyProperty
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ChildList
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.MappedViewInfo
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.isAllWithoutDataMapping
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCButtonInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCColumnInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCGridInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCRowInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCTabScrollBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCTabSectionInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderBoxElement
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderButtonElement
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderColumnElement
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderGridElement
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderRowElement
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderTabScrollBoxElement
import com.quasatra.app.androiduicore.ui.element.xleaf.RenderTabSectionElement
import com.quasatra.app.androiduicore.ui.element.xleaf.mesh.DCMeshAreaInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.mesh.RenderMeshAreaElement
import com.quasatra.app.androiduicore.ui.element.xleaf.mesh.localMeshItemCallback
import com.quasatra.app.morpheus.model.valueobject.ColumnElementModel
import com.quasatra.app.morpheus.model.valueobject.GridElementModel

@Composable
fun renderChildList(viewInfo: MappedViewInfo, childList: ChildList) {
    val shouldLazy = localLazyProperty.current.shouldLazy
    val meshItemCallback = localMeshItemCallback.current
    // When mergedInfo is null, model is null, neither type check passes and lazy mode is off.
    val model = viewInfo.mergedInfo?.model
    // Lazy rendering applies only to grid or column children outside a mesh item
    val modelLazy = (model is GridElementModel || model is ColumnElementModel) && shouldLazy
    renderListChildView(
        viewInfo.elementId,
        viewInfo.mergedInfo,
        toComposable(childList, meshItemCallback == null && modelLazy)
    )
}

@Composable
fun renderListChildView(
    elementId: String,
    info: DCElementUIInfo?,
    contentList: List<@Composable () -> Unit>
) {
    // The renderer is picked by the concrete info type; a null info or any other type falls to the
    // empty else branch and renders nothing.
    when (info) {
        is DCBoxInfo -> RenderBoxElement(info, contentList)
        is DCButtonInfo -> {
            RenderButtonElement(info, contentList)
        }

        is DCRowInfo -> RenderRowElement(info, contentList)
        is DCColumnInfo -> RenderColumnElement(info, contentList)
        is DCTabSectionInfo -> RenderTabSectionElement(
            info, contentList
        )

        is DCGridInfo -> RenderGridElement(info, contentList)
        is DCMeshAreaInfo -> RenderMeshAreaElement(
            info, contentList
        )

        is DCTabScrollBoxInfo -> RenderTabScrollBoxElement(
            info, contentList
        )


        else -> {
        }

    }
}

/**
 * Builds one lambda per child, in the order of childList.childList; none is invoked here, so each
 * flow is collected only when the container composes that slot.
 */
private fun toComposable(
    childList: ChildList,
    shouldLazyRender: Boolean
): List<@Composable () -> Unit> {
    return if (shouldLazyRender.not()) {
        childList.childList.map {
            {
                // collectAsState runs inside the slot, so each child's state is read within its
                // own composable.
                val viewInfo by it.flow.collectAsState()
                renderView(viewInfo)
            }
        }
    } else {
        childList.childList.map { viewStateFlow ->
            {
                // Children that pass isAllWithoutDataMapping render at once, as in eager mode; the
                // rest go to LazyRenderer.
                if (viewStateFlow.isAllWithoutDataMapping()) {
                    val viewInfo by viewStateFlow.flow.collectAsState()
                    renderView(viewInfo)
                } else {
                    LazyRenderer(viewStateFlow)
                }
            }
        }
    }
}
