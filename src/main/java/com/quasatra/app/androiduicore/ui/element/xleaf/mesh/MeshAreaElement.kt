package com.quasatra.app.androiduicore.ui.element.xleaf.mesh

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.MeshAreaElementModel
import com.quasatra.app.morpheus.model.valueobject.Style

/** A mesh area element to draw: its box style and its mapped model. */
data class DCMeshAreaInfo(override val style: Style?, override val model: MeshAreaElementModel?) : DCElementUIInfo

/** Set inside a mesh item: its place (index) in the mesh. Children of a mesh item are never drawn lazily. */
class MeshItemCallback(val index: Int)

val localMeshItemCallback: ProvidableCompositionLocal<MeshItemCallback?> = compositionLocalOf { null }

/** A mesh area's children in columns (default 1) equal columns, row by row; each child is a mesh item. */
@Composable
fun RenderMeshAreaElement(info: DCMeshAreaInfo, contentList: List<@Composable () -> Unit>) {
    val model = info.model
    if (model?.visible == false) return
    val columns = (model?.columns ?: 1).coerceAtLeast(1)
    ElementWrapper(ElementWrapperContext.from(model, ElementWrapperContext.Event(model?.clickEvents, model?.actionPayload))) {
        DCStyleContainer(style = info.style) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
                contentList.chunked(columns).forEachIndexed { row, rowItems ->
                    Row(Modifier.fillMaxWidth()) {
                        rowItems.forEachIndexed { col, item ->
                            Box(Modifier.weight(1f)) {
                                CompositionLocalProvider(localMeshItemCallback provides MeshItemCallback(row * columns + col)) {
                                    item()
                                }
                            }
                        }
                        repeat(columns - rowItems.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}
