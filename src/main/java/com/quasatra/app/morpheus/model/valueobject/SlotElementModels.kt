package com.quasatra.app.morpheus.model.valueobject

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** An element's minimum size. */
@Serializable
data class Sizing(
    val minWidth: SizeUnit? = null,
    val minHeight: SizeUnit? = null,
)

/** A length of a page definition: pixels (dp), a percentage of the parent, or auto (the content's size). */
@Serializable(with = SizeUnitSerializer::class)
sealed class SizeUnit

/** A fixed length in dp. */
data class PixelSizeUnit(val value: Double?) : SizeUnit()

/** A share of the parent, 0..100. */
data class PercentSizeUnit(val value: Double?) : SizeUnit()

/** The content's own size. */
object AutoSizeUnit : SizeUnit()

/**
 * Reads a length as the server writes it: a number or "12"/"12px" (dp), "50%" (percent), "auto",
 * or an object {"unit": "px"|"%"|"auto", "value": 12}.
 */
object SizeUnitSerializer : KSerializer<SizeUnit> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("SizeUnit")

    override fun deserialize(decoder: Decoder): SizeUnit {
        val element = (decoder as JsonDecoder).decodeJsonElement()
        if (element is JsonObject) {
            val value = element["value"]?.jsonPrimitive?.contentOrNull?.toDoubleOrNull()
            return when (element["unit"]?.jsonPrimitive?.contentOrNull) {
                "%", "percent" -> PercentSizeUnit(value)
                "auto" -> AutoSizeUnit
                else -> PixelSizeUnit(value)
            }
        }
        val text = element.jsonPrimitive.content.trim()
        return when {
            text == "auto" -> AutoSizeUnit
            text.endsWith("%") -> PercentSizeUnit(text.removeSuffix("%").trim().toDoubleOrNull())
            else -> PixelSizeUnit(text.removeSuffix("px").trim().toDoubleOrNull())
        }
    }

    override fun serialize(encoder: Encoder, value: SizeUnit) {
        encoder.encodeString(
            when (value) {
                is PixelSizeUnit -> "${value.value ?: 0.0}px"
                is PercentSizeUnit -> "${value.value ?: 0.0}%"
                AutoSizeUnit -> "auto"
            }
        )
    }
}

/** Which dots or bar a carousel draws under its pages: none draws nothing. */
@Serializable
enum class IndicatorType { dot, line, none }

/** A carousel of pages: looping, auto-play (delay in seconds), its arrows and its page indicator. */
@Serializable
@SerialName("Carousel")
data class CarouselElementModel(
    val infiniteLoop: Boolean? = null,
    val autoPlay: Boolean? = null,
    val autoPlayDelay: Long? = null,
    val preNextType: PreNextType? = null,
    val indicatorType: IndicatorType? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** A box that shows one of its children at a time: the one at currentIndex (0 when none). */
@Serializable
@SerialName("SwitchBox")
data class SwitchBoxElementModel(
    val currentIndex: Int? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** A tab bar over its tab sections; sticky keeps the bar pinned while its sections scroll by. */
@Serializable
@SerialName("TabLayout")
data class TabLayoutElementModel(
    val sticky: Boolean? = null,
    override val visible: Boolean? = null,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()

/** The direction a flow lays its items out in before it wraps. */
@Serializable
enum class MainAxis { horizontal, vertical }

/** Whether a flow starts a new line when its items do not fit. */
@Serializable
enum class FlowWrap { wrap, nowrap }

/** How items are placed along a horizontal line. */
@Serializable
enum class Arrangement { start, center, end, stretch, spaceBetween, spaceAround, spaceEvenly }

/** How items are placed along a vertical line. */
@Serializable
enum class Alignment { top, center, bottom, stretch, baseline, spaceBetween, spaceAround, spaceEvenly }

/** The gaps between a flow's items (dp): horizontal between neighbours, vertical between lines. */
@Serializable
data class FlowGap(val horizontal: Int? = null, val vertical: Int? = null)

/** What a flow child asks of its flow: grow and shrink factors, and its basis (size before growing). */
@Serializable
data class FlowItemAttr(val grow: Int? = null, val shrink: Int? = null, val basis: SizeUnit? = null)

/** A flex-box of children: main axis, wrapping, the two arrangements, gaps, and its own grow/shrink in its parent. */
@Serializable
@SerialName("Flow")
data class FlowElementModel(
    val mainAxis: MainAxis? = MainAxis.horizontal,
    val wrap: FlowWrap = FlowWrap.wrap,
    val horizontalArrangement: Arrangement? = null,
    val verticalArrangement: Alignment? = null,
    val gap: FlowGap? = null,
    val grow: Int? = null,
    val shrink: Int? = null,
    override val visible: Boolean = true,
    override val href: String? = null,
    override val clickEvents: List<String>? = null,
    override val actionPayload: JsonObject? = null,
) : ElementModel()
