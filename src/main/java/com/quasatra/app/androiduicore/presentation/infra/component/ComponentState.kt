package com.quasatra.app.androiduicore.presentation.infra.component

import androidx.compose.runtime.compositionLocalOf
import com.quasatra.app.morpheus.machine.infra.component.ComponentContext
import com.quasatra.app.morpheus.model.valueobject.ComponentElementModel
import com.quasatra.app.morpheus.model.valueobject.DCActionRaw
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.ElementNode
import com.quasatra.app.morpheus.model.valueobject.Style
import kotlinx.serialization.json.JsonObject

/**
 * A component ready to draw: its ids, its name space (name; it tags the element's tracking data),
 * its own click/link settings, and its template (areas, styles, element nodes) with the element
 * models (data) and properties of its definition; eventActionMap holds its processors' actions by
 * "<channel>.<action>".
 */
class ComponentState(
    val parentId: String,
    val componentName: String,
    val id: String,
    val name: String,
    val clickEvents: List<String>?,
    val actionPayload: JsonObject?,
    val hrefValue: String?,
    val visible: Boolean?,
    val componentType: String,
    dataMapping: Map<String, ElementModel>,
    configProperties: Map<String, ElementModel>,
    val areasTemplate: List<List<String>>,
    val areaConfig: Map<String, String>,
    rawStyles: Map<String, Style>,
    rawContent: Map<String, ElementNode>,
    val channelName: String?,
    val eventActionMap: Map<String, DCActionRaw>,
    val selfStyle: Style?,
    val context: ComponentContext?,
    /** The component's own model with its data mapping applied (nested components); null when not mapped. */
    val componentNode: ComponentElementModel? = null,
) {
    /** Element models by element id. */
    val data: Map<String, ElementModel> = dataMapping

    /** Properties (model fragments) by id. */
    val properties: Map<String, ElementModel>? = configProperties

    /** Styles by id. */
    val style: Map<String, Style> = rawStyles

    /** Template nodes by element id. */
    val content: Map<String, ElementNode> = rawContent

    /** The name space of the component ("page.header"), as tracking data names it. */
    val componentNameSpace: String get() = name

    companion object {
        /** No component: outside of any component. */
        val Empty = ComponentState(
            "", "", "", "", null, null, null, null, "", emptyMap(), emptyMap(), emptyList(), emptyMap(),
            emptyMap(), emptyMap(), null, emptyMap(), null, null
        )
    }
}

val LocalComponentUIState = compositionLocalOf { ComponentState.Empty }

/** A component machine's state as the UI sees it. */
sealed class ComponentUIState {
    data object Processing : ComponentUIState()
    data class Failure(val errorInfo: String) : ComponentUIState()
    data class Success(
        val context: ComponentContext?,
        val parentComponentNameSpace: String,
        val componentNode: ComponentElementModel?,
    ) : ComponentUIState()
}
