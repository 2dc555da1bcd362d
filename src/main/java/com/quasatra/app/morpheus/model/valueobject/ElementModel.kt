package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** A colour of a page definition: "#RRGGBB" and its opacity (0..1). */
@Serializable
data class Color(val value: String? = null, val opacity: Double? = null)

/** A text shadow; offsets and blur in dp. */
@Serializable
data class Shadow(
    val color: Color? = null,
    val offsetX: Double? = null,
    val offsetY: Double? = null,
    val blurRadius: Double? = null,
)

/** The box style of an element: background, padding (dp) and its size limits. */
@Serializable
data class Style(val backgroundColor: Color? = null, val padding: Int? = null, val sizing: Sizing? = null)

/** An element's model as mapped from the page data: its link, the events a click sends and their payload. */
@Serializable
sealed class ElementModel {
    abstract val href: String?
    abstract val clickEvents: List<String>?
    abstract val actionPayload: JsonObject?
    /** False hides the element (and its children); null counts as visible. */
    abstract val visible: Boolean?

    /** Data-store path the element's data mapping reads. */
    val dataSource: String? = null
    /** JMESPath rules mapping the data onto the model. */
    val dataMapping: List<DataMapping>? = null
    /** Id of the component property (a model fragment) merged under this model. */
    val properties: String? = null
    /** The mode handed down to the element's children. */
    val mode: String? = null
    /** Set on a mode provider: the modes it may give. */
    val modeProviderDef: ModeProviderDef? = null
    /** What each mode adds: property ids, by mode name. */
    val modeModifier: Map<String, ModelModeModifier>? = null
    /** What the element asks of the flow it sits in. */
    val flowAttr: FlowItemAttr? = null
}

/** One data-mapping rule: the JMESPath rule, and the model key its result goes to (the whole model when null). */
@Serializable
data class DataMapping(val rule: String, val key: String? = null)

/** Makes an element a mode provider: its mode ("mode" of the mapped model) must be a key of modes. */
@Serializable
data class ModeProviderDef(val isModeProvider: Boolean? = null, val modes: Map<String, JsonElement>? = null)

/** The component properties one mode merges onto an element's model, by property id, in order. */
@Serializable
data class ModelModeModifier(val properties: List<String>? = null)

@Serializable
data class TextElementModelDecoration(
    val underline: Boolean? = null,
    val lineThrough: Boolean? = null,
    val color: Color? = null,
)

/** A text element: its (HTML) value and text styling; sizes in dp. */
@Serializable
@SerialName("Text")
data class TextElementModel(
    val value: String? = null,
    val color: Color? = null,
    val decoration: TextElementModelDecoration? = null,
    val align: String? = null,
    val alignContent: String? = null,
    val fontStyle: String? = null,
    val fontSize: Int? = null,
    val fontWeight: Int? = null,
    val lineNumbers: Int? = null,
    val lineHeight: Int? = null,
    val letterSpacing: Int? = null,
    val autoHeight: Boolean? = null,
    val shadow: Shadow? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** How a scroll box shows its previous/next buttons: none hides them. */
@Serializable
enum class PreNextType { none, arrow }

/** A horizontally scrolling box: item width in % of the screen, items per column, gap (dp). */
@Serializable
@SerialName("ScrollBox")
data class ScrollBoxElementModel(
    val itemSize: Int? = null,
    val itemPerLine: Int? = null,
    val spaceBetween: Int? = null,
    val preNextType: PreNextType? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()
