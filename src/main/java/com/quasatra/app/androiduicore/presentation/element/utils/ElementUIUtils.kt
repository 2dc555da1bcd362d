package com.quasatra.app.androiduicore.presentation.element.utils

import co.touchlab.kermit.Logger
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.androiduicore.ui.element.DCComponentInfo
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.androiduicore.ui.element.leaf.DCIconInfo
import com.quasatra.app.androiduicore.ui.element.leaf.DCTextInfo
import com.quasatra.app.androiduicore.ui.element.leaf.image.DCImageInfo
import com.quasatra.app.androiduicore.ui.element.leaf.video.DCVideoInfo
import com.quasatra.app.androiduicore.ui.element.slot.carousel.DCCarouselInfo
import com.quasatra.app.androiduicore.ui.element.slot.scrollbox.DCScrollBoxInfo
import com.quasatra.app.androiduicore.ui.element.slot.tablayout.DCTabLayoutInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCButtonInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCColumnInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCGridInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCRowInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCSwitchBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCTabScrollBoxInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.DCTabSectionInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.flow.DCFlowInfo
import com.quasatra.app.androiduicore.ui.element.xleaf.mesh.DCMeshAreaInfo
import com.quasatra.app.morpheus.JsonPathMapper
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.valueobject.BoxElementModel
import com.quasatra.app.morpheus.model.valueobject.ButtonElementModel
import com.quasatra.app.morpheus.model.valueobject.CarouselElementModel
import com.quasatra.app.morpheus.model.valueobject.ColumnElementModel
import com.quasatra.app.morpheus.model.valueobject.ComponentElementModel
import com.quasatra.app.morpheus.model.valueobject.DataMapping
import com.quasatra.app.morpheus.model.valueobject.DistinctNode
import com.quasatra.app.morpheus.model.valueobject.DuplicateNode
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.FlowElementModel
import com.quasatra.app.morpheus.model.valueobject.FlowItemAttr
import com.quasatra.app.morpheus.model.valueobject.GridElementModel
import com.quasatra.app.morpheus.model.valueobject.IconElementModel
import com.quasatra.app.morpheus.model.valueobject.ImageElementModel
import com.quasatra.app.morpheus.model.valueobject.MeshAreaElementModel
import com.quasatra.app.morpheus.model.valueobject.RowElementModel
import com.quasatra.app.morpheus.model.valueobject.ScrollBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.SingleNode
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.SwitchBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.TabLayoutElementModel
import com.quasatra.app.morpheus.model.valueobject.TabScrollBoxElementModel
import com.quasatra.app.morpheus.model.valueobject.TabSectionElementModel
import com.quasatra.app.morpheus.model.valueobject.TextElementModel
import com.quasatra.app.morpheus.model.valueobject.VideoElementModel
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement

/** An element's merged info (model and style) and the raw result of its data mapping. */
class MergedElementUIRaw(elementUIInfo: DCElementUIInfo?, runtimeData: JsonElement?) {
    val model: DCElementUIInfo? = elementUIInfo
    val rawDataMappingResult: JsonElement? = runtimeData
}

/** What a flow child asks of its flow: its style (size limits) and its flow attributes. */
data class ChildAttributes(val style: Style?, val flowAttr: FlowItemAttr?)

/** Reads element types and child settings from a component's template. */
object DCConfigUtils {
    /** The element type ("Box", "Text", ...) of elementId's node; null when the template has no such node. */
    fun getElementType(elementId: String, componentState: ComponentState): String? =
        componentState.content[elementId]?.elementType

    /** The attributes of elementId's children, in order: each child's style and flow attributes. */
    fun getChildAttrElementModelById(elementId: String, componentState: ComponentState): List<ChildAttributes> {
        val childIds = when (val node = componentState.content[elementId]) {
            is DistinctNode -> node.content
            is SingleNode -> listOf(node.content)
            is DuplicateNode -> listOf(node.content)
            else -> emptyList()
        }
        return childIds.map { childId ->
            ChildAttributes(
                style = componentState.content[childId]?.style?.let { componentState.style[it] },
                flowAttr = componentState.data[childId]?.flowAttr
            )
        }
    }
}

/** Encodes a model or style as a JSON object; null for null (or a value that is not an object). */
inline fun <reified T> T?.toJsonObject(): JsonObject? =
    this?.let { json.encodeToJsonElement(it) as? JsonObject }

/**
 * This object with other laid over it: other's keys win, objects under the same key merge deeply,
 * and a JsonNull in other keeps this object's value. A null other leaves this object as it is.
 */
fun JsonObject.mergeJsonObject(other: JsonObject?): JsonObject {
    if (other == null) return this
    val result = LinkedHashMap<String, JsonElement>(this)
    other.forEach { (key, value) ->
        val old = result[key]
        result[key] = when {
            value is JsonNull && old != null -> old
            old is JsonObject && value is JsonObject -> old.mergeJsonObject(value)
            else -> value
        }
    }
    return JsonObject(result)
}

/**
 * Runs an element's data-mapping rules (JMESPath). Each rule reads one object: the fields of the
 * data source's data (matchedIdentifier) when it is an object, and beside them "$data" (that data
 * itself), "$store" (the whole data store), in a list "$list", "$index" and "$item" (the entry), and
 * "$distinctIndex" (the child's place among distinct siblings); a rule names them quoted, e.g.
 * `"$item".name`. A rule with a key puts its result under that key of the result object; one
 * without replaces the result. Without rules the data source's data is the result. A failing rule
 * is logged and skipped.
 */
suspend fun getMappedRuleResult(
    matchedIdentifier: JsonElement?,
    propertyName: String,
    jsonPathMapper: JsonPathMapper,
    dataMappings: List<DataMapping>?,
    elementIndex: Int?,
    dynList: List<JsonElement>?,
    identifierMappedDataStateV2: JsonElement,
    distinctNodeIndex: Int?,
): JsonElement? {
    if (dataMappings.isNullOrEmpty()) return matchedIdentifier
    val input = JsonObject(
        buildMap {
            (matchedIdentifier as? JsonObject)?.let { putAll(it) }
            put("\$data", matchedIdentifier ?: JsonNull)
            put("\$store", identifierMappedDataStateV2)
            if (dynList != null) put("\$list", JsonArray(dynList))
            if (elementIndex != null) {
                put("\$index", JsonPrimitive(elementIndex))
                put("\$item", dynList?.getOrNull(elementIndex) ?: JsonNull)
            }
            if (distinctNodeIndex != null) put("\$distinctIndex", JsonPrimitive(distinctNodeIndex))
        }
    )
    var result: JsonElement? = null
    dataMappings.forEach { mapping ->
        val value = try {
            jsonPathMapper.queriesToJsonElement(input, mapping.rule)
        } catch (e: Exception) {
            Logger.w(e) { "[UICORE] mapping of $propertyName failed: ${mapping.rule}" }
            return@forEach
        }
        result = if (mapping.key == null) value
        else JsonObject(((result as? JsonObject) ?: JsonObject(emptyMap())) + (mapping.key to value))
    }
    return result
}

/**
 * The info to draw an element of elementType: its model decoded from the merged model JSON (the
 * type taken from elementType when the JSON names none) and its style. Null for an element type
 * that is not drawn natively.
 */
fun jsonElementToDCElementUIInfo(
    elementType: String?,
    style: Style?,
    propertyAndModeModification: JsonObject?,
): DCElementUIInfo? {
    val source = propertyAndModeModification ?: JsonObject(emptyMap())
    val type = elementType ?: (source["type"] as? JsonPrimitive)?.content ?: return null
    val model = try {
        json.decodeFromJsonElement(ElementModel.serializer(), JsonObject(source + ("type" to JsonPrimitive(type))))
    } catch (e: Exception) {
        Logger.w(e) { "[UICORE] model of a $type element not read" }
        null
    }
    return when (type) {
        "Text" -> DCTextInfo(style, model as? TextElementModel)
        "Image" -> DCImageInfo(style, model as? ImageElementModel)
        "Icon" -> DCIconInfo(style, model as? IconElementModel)
        "Video" -> DCVideoInfo(style, model as? VideoElementModel)
        "Box" -> DCBoxInfo(style, model as? BoxElementModel)
        "Row" -> DCRowInfo(style, model as? RowElementModel)
        "Column" -> DCColumnInfo(style, model as? ColumnElementModel)
        "Grid" -> DCGridInfo(style, model as? GridElementModel)
        "Button" -> DCButtonInfo(style, model as? ButtonElementModel)
        "TabSection" -> DCTabSectionInfo(style, model as? TabSectionElementModel)
        "TabScrollBox" -> DCTabScrollBoxInfo(style, model as? TabScrollBoxElementModel)
        "MeshArea" -> DCMeshAreaInfo(style, model as? MeshAreaElementModel)
        "Component" -> DCComponentInfo(style, model as? ComponentElementModel)
        "ScrollBox" -> DCScrollBoxInfo(style, model as? ScrollBoxElementModel)
        "Carousel" -> DCCarouselInfo(style, model as? CarouselElementModel)
        "SwitchBox" -> DCSwitchBoxInfo(style, model as? SwitchBoxElementModel)
        "Flow" -> DCFlowInfo(style, model as? FlowElementModel)
        "TabLayout" -> DCTabLayoutInfo(style, model as? TabLayoutElementModel)
        else -> null
    }
}
