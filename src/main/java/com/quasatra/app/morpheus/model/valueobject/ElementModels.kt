package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A nested component placed in a template: its link (hrefValue, kept for tracking) and click events. */
@Serializable
@SerialName("Component")
data class ComponentElementModel(
    val hrefValue: String? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** A box: its children stacked on each other, aligned by align ("center", "end", else start). */
@Serializable
@SerialName("Box")
data class BoxElementModel(
    val align: String? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** A row: its children side by side, gap (dp) apart, vertically aligned by align. */
@Serializable
@SerialName("Row")
data class RowElementModel(
    val gap: Int? = null,
    val align: String? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** A column: its children one under the other, gap (dp) apart, horizontally aligned by align. */
@Serializable
@SerialName("Column")
data class ColumnElementModel(
    val gap: Int? = null,
    val align: String? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** A grid: its children in columns columns, gap (dp) apart. */
@Serializable
@SerialName("Grid")
data class GridElementModel(
    val columns: Int? = null,
    val gap: Int? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** A button: its children as the label, clickable. */
@Serializable
@SerialName("Button")
data class ButtonElementModel(
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** An image: its source, size (dp) and width/height ratio. */
@Serializable
@SerialName("Image")
data class ImageElementModel(
    val src: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val ratio: Double? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** An icon of the icon font: its glyph (value), size (dp) and colour. */
@Serializable
@SerialName("Icon")
data class IconElementModel(
    val value: String? = null,
    val size: Int? = null,
    val color: Color? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** A video: its source and size (dp). */
@Serializable
@SerialName("Video")
data class VideoElementModel(
    val src: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** The sections of a tab layout, one per child. */
@Serializable
@SerialName("TabSection")
data class TabSectionElementModel(
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** The scrolling tab bar of a tab layout, one tab per child. */
@Serializable
@SerialName("TabScrollBox")
data class TabScrollBoxElementModel(
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** A mesh area: its children laid in columns columns. */
@Serializable
@SerialName("MeshArea")
data class MeshAreaElementModel(
    val columns: Int? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()
