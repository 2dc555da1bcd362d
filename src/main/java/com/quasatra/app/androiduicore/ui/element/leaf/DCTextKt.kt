/*
 * Renders a text element model as styled, HTML-capable text in Compose. RenderDCText skips hidden
 * models and wraps the text in ElementWrapper and DCStyleContainer. DCText then fills in defaults
 * for missing model fields and passes them to the private HtmlText. HtmlText turns the model's
 * strings into alignment, decoration and shadow values using produceState helpers that compute on
 * Dispatchers.Default, so the first frame uses the default values until each producer finishes.
 * HtmlTextView draws the same model through a platform TextView instead. getAlign maps the parent
 * layout's metadata to an alignment word, and both paths use it when the model gives no explicit
 * align.
 */
package com.quasatra.app.androiduicore.ui.element.leaf

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.widget.TextView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import com.quasatra.app.androiduicore.presentation.context.DCStyleContextProvider
import com.quasatra.app.androiduicore.presentation.context.DCStyleLayoutMeta
import com.quasatra.app.androiduicore.presentation.context.LocalDCStyleLayoutContext
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapper
import com.quasatra.app.androiduicore.presentation.context.wrapper.ElementWrapperContext
import com.quasatra.app.androiduicore.presentation.style.DCStyleContainer
import com.quasatra.app.androiduicore.presentation.style.DCStyleUtils
import com.quasatra.app.androiduicore.presentation.style.dpToPx
import com.quasatra.app.androiduicore.presentation.style.dpToSp
import com.quasatra.app.morpheus.model.valueobject.Color
import com.quasatra.app.morpheus.model.valueobject.Shadow as ModelShadow
import com.quasatra.app.morpheus.model.valueobject.TextElementModel
import com.quasatra.app.morpheus.model.valueobject.TextElementModelDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Initial value of produceTextDecoration, so text draws undecorated until its producer has run.
 */
private val defaultTextDecoration: TextDecoration = TextDecoration.None

/**
 * Initial value of produceShadow; its color is whatever DCStyleUtils.getColor returns for a null
 * color.
 */
private val defaultComposeShadow = Shadow(color = DCStyleUtils.getColor(null))

/**
 * Initial value of produceTextAlign and also its final fallback when neither the model nor the
 * parent layout selects an alignment.
 */
private val defaultTextAlign = TextAlign.Start

/**
 * Preview of white text with an underline decoration, rendered through the full RenderDCText path
 * inside DCStyleContextProvider.
 */
@Preview
@Composable
fun DCTextPreview() {
    val modelColor = Color("#FFFFFF", 1.0)
    val textDecoration = TextElementModelDecoration(
        underline = true, color = Color("#9C27B0", 1.0),
    )
    val model = TextElementModel(
        color = modelColor,
        decoration = textDecoration,
        value = "this a text" ,
    )

    val info = DCTextInfo(
        style = null,
        model = model
    )

    DCStyleContextProvider {
        RenderDCText(info)
    }
}

/**
 * Maps a model to HtmlText, supplying defaults for any missing fields: black text, size 12, weight
 * 500 and normal style. The decoration's own color is not passed here, so only its flags reach
 * HtmlText.
 */
@Composable
fun DCText(info: DCTextInfo, modifier: Modifier = Modifier) {
    // When no line height is given it defaults to 1.5 times the font size, truncated to an
    // integer: no font size gives 12 and 18, and font size 15 gives 22.
    HtmlText(
        align = info.model?.align,
        fontStyle = info.model?.fontStyle ?: "normal",
        color = info.model?.color ?: Color("#000000", 1.0),
        html = info.model?.value ?: "",
        fontSize = info.model?.fontSize ?: 12,
        fontWeight = info.model?.fontWeight ?: 500,
        lineNumbers = info.model?.lineNumbers,
        lineHeight = info.model?.lineHeight ?: ((info.model?.fontSize ?: 12) * 1.5).toInt(),
        letterSpacing = info.model?.letterSpacing,
        autoHeight = info.model?.autoHeight ?: false,
        alignContent = info.model?.alignContent,
        shadow = info.model?.shadow,
        decoration = info.model?.decoration,
        modifier = modifier,
    )
}

/**
 * Resolves model strings into Compose text styling and lays the text out in a Row. When autoHeight
 * is on, the Row keeps a minimum height of lineNumbers lines.
 */
@Composable
private fun HtmlText(
    align: String?,
    fontStyle: String,
    decoration: TextElementModelDecoration?,
    color: Color,
    shadow: ModelShadow?,
    html: String,
    fontSize: Int,
    fontWeight: Int,
    lineNumbers: Int?,
    lineHeight: Int?,
    letterSpacing: Int?,
    autoHeight: Boolean = false,
    alignContent: String?,
    modifier: Modifier,
) {
    val layoutMeta = LocalDCStyleLayoutContext.current
    // Wrap-content parents (Row, Flow, or a Column with items set) leave the text at its natural
    // width; any other parent makes it fill the width.
    val isWrapContent = isWrapContent(layoutMeta)

    val textAlign = produceTextAlign(align, layoutMeta)
    // Only the exact string "italic" selects italic; any other value renders normal.
    val textFontStyle: FontStyle = remember(fontStyle) {
        if (fontStyle == "italic") FontStyle.Italic else FontStyle.Normal
    }
    val textDecoration = produceTextDecoration(decoration, color)
    val shadowStyle = produceShadow(shadow)

    // Measured line height in px times lineNumbers. It starts at 0, so the Row has no minimum
    // height until the first layout callback with autoHeight on.
    var measuredLhFloat by remember { mutableFloatStateOf(0f) }
    val measuredLh = with(LocalDensity.current) { measuredLhFloat.toDp() }
    // Vertical alignment of the text inside the Row, which only matters when the Row is taller
    // than the text because of its minimum height.
    val vAlign = when (alignContent) {
        "top" -> Alignment.Top
        "center" -> Alignment.CenterVertically
        "bottom" -> Alignment.Bottom
        else -> Alignment.Top // Default to Top if alignContent is null or unrecognized
    }

    // The Row gets only the measured minimum height; the caller's modifier goes on the inner text.
    // For example, a 40px line height with lineNumbers 3 gives a 120px minimum, converted to dp
    // with the current density.
    Row(
        modifier = Modifier.heightIn(min = measuredLh),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = vAlign,
    ) {
        // The caller's modifier comes first, followed by fillMaxWidth unless the parent wraps
        // content.
        val textModifier: Modifier = modifier then if (isWrapContent) Modifier
        else Modifier.fillMaxWidth()

        // Model sizes are treated as dp and converted to sp with dpToSp, and a null letter spacing
        // or line height becomes Unspecified. Lines are capped only when autoHeight and
        // lineNumbers are both set; otherwise the cap is Int.MAX_VALUE, with ellipsis overflow.
        HtmlText(
            modifier = textModifier,
            text = html,
            color = DCStyleUtils.getColor(color.value, color.opacity),
            style = LocalTextStyle.current.copy(shadow = shadowStyle),
            textAlign = textAlign,
            fontSize = fontSize.dp.dpToSp(),
            fontStyle = textFontStyle,
            fontWeight = FontWeight(fontWeight),
            letterSpacing = letterSpacing?.dp?.dpToSp() ?: TextUnit.Unspecified,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            maxNumberOfLines = if (autoHeight && lineNumbers != null) lineNumbers else Int.MAX_VALUE,
            textDecoration = textDecoration,
            lineHeight = lineHeight?.dp?.dpToSp() ?: TextUnit.Unspecified,
            onTextLayout = lambda@{ textLineHeight: Float ->
                if (!autoHeight) return@lambda
                // A null lineNumbers gives 0, so autoHeight without a line count sets no minimum
                // height. Writing this state recomposes the Row.
                measuredLhFloat = textLineHeight * (lineNumbers ?: 0)
            }
        )
    }
}

/**
 * Converts the model shadow into a Compose Shadow. Offsets go through dpToPx and a null offset
 * becomes 0.
 */
@Composable
private fun produceShadow(shadow: ModelShadow?): Shadow {
    // Keyed on shadow, so the producer runs again whenever it changes. The first frame draws
    // defaultComposeShadow until it finishes.
    return produceState(
        initialValue = defaultComposeShadow,
        key1 = shadow,
        producer = {
            withContext(Dispatchers.Default) {
                value = Shadow(
                    color = DCStyleUtils.getColor(shadow?.color?.value, shadow?.color?.opacity),
                    offset = Offset(
                        x = shadow?.offsetX?.dpToPx()?.toFloat() ?: 0f,
                        y = shadow?.offsetY?.dpToPx()?.toFloat() ?: 0f
                    ),
                    blurRadius = when (val blurRadius = shadow?.blurRadius) {
                        // A blur of exactly 0.0 becomes 0.1f rather than 0, a null blur becomes 0,
                        // and any other blur is multiplied by 2.5, so 4.0 becomes 10f.
                        0.0 -> 0.1f
                        null -> 0f
                        else -> (blurRadius * 2.5).toFloat()
                    }
                )
            }
        }
    ).value
}

/**
 * An explicit align wins, with "right" mapping to End. Otherwise the parent layout decides through
 * getAlign, whose "start" result falls through to Start. Example: align null inside a Column with
 * items "end" gives "right", which becomes End. Recomputed whenever align or layoutMeta changes.
 */
@Composable
private fun produceTextAlign(
    align: String?,
    layoutMeta: DCStyleLayoutMeta
): TextAlign {
    return produceState(
        initialValue = defaultTextAlign,
        producer = {
            withContext(Dispatchers.Default) {
                value = when (align) {
                    "center" -> TextAlign.Center
                    "right" -> TextAlign.End
                    "left" -> TextAlign.Start
                    else -> when (getAlign(layoutMeta.fromElementType, layoutMeta.justify, layoutMeta.items)) {
                        "center" -> TextAlign.Center
                        "right" -> TextAlign.End
                        "left" -> TextAlign.Start
                        else -> TextAlign.Start
                    }
                }
            }
        },
        key1 = align,
        key2 = layoutMeta
    ).value
}

/**
 * Combines the underline and line-through flags. With neither flag set the list is empty; with
 * both set the text gets both lines. The color key reruns the producer but is not used in the
 * result.
 */
@Composable
private fun produceTextDecoration(
    decoration: TextElementModelDecoration?,
    color: Color?,
): TextDecoration {
    return produceState(
        initialValue = defaultTextDecoration,
        producer = {
            withContext(Dispatchers.Default) {
                val textDecorationPresets = mutableListOf<TextDecoration>()
                if (decoration?.underline == true) {
                    textDecorationPresets.add(TextDecoration.Underline)
                }
                if (decoration?.lineThrough == true) {
                    textDecorationPresets.add(TextDecoration.LineThrough)
                }
                value = TextDecoration.combine(textDecorationPresets)
            }
        },
        key1 = decoration,
        key2 = color
    ).value
}

/**
 * Draws the model with a platform TextView. The TextView is created once per Context, and the
 * update lambda is rebuilt only when one of its keyed inputs changes. HTML is parsed in compact
 * mode and trailing whitespace is trimmed.
 */
@Composable
fun HtmlTextView(
    html: String,
    color: Color?,
    fontSize: Int,
    fontWeight: Int,
    fontStyle: String?,
    lineNumbers: Int?,
    autoHeight: Boolean? = false,
    lineHeight: Int?,
    align: String?,
    letterSpacing: Double?,
    shadow: ModelShadow?,
    decoration: TextElementModelDecoration?,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    val context = LocalContext.current
    val layoutMeta = LocalDCStyleLayoutContext.current

    val factory = remember(context) {
        { _: Context -> TextView(context) }
    }

    AndroidView(
        factory = factory,
        modifier = modifier,
        update = remember(
            html,
            fontSize,
            autoHeight,
            lineNumbers,
            lineHeight,
            color,
            fontWeight,
            fontStyle,
            letterSpacing,
            align,
            layoutMeta,
            shadow,
            decoration,
        ) {
            { textView: TextView ->
                val strBuffer = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)

                textView.text = strBuffer.trimEnd()
                // The Float textSize setter uses sp units, so fontSize is treated as sp here,
                // unlike the dp conversion in HtmlText.
                textView.textSize = fontSize.toFloat()
                // maxLines is set only when autoHeight is true and lineNumbers is present.
                if (autoHeight == true && lineNumbers != null) {
                    textView.maxLines = lineNumbers
                }

                if (lineHeight != null) {
                    textView.lineHeight = lineHeight.dpToPx()
                }

                // parseColorAlpha combines opacity and hex value into one color string, and
                // Color.parseColor turns that string into an int.
                if (color?.value != null) {
                    val rgbaColor =
                        DCStyleUtils.parseColorAlpha(color.opacity, color.value ?: "")
                    textView.setTextColor(android.graphics.Color.parseColor(rgbaColor))
                }

                // A null fontStyle compares unequal, giving non-italic. This Typeface.create
                // overload takes a numeric weight and an italic flag.
                val style = fontStyle.equals("italic")
                textView.typeface =
                    Typeface.create(null as Typeface?, fontWeight, style)

                // Android letter spacing is in ems, so the px value is divided by the text size in
                // px. Example: 2dp at density 2 is 4px, and 16sp at scale 2 is 32px, giving 0.125.
                if (letterSpacing != null) {
                    // only DP is handled, not SP
                    textView.letterSpacing = letterSpacing.dpToPx().toFloat() / textView.textSize
                }
                // Set align
                val gravity = when (align) {
                    "left" -> Gravity.START
                    "center" -> Gravity.CENTER
                    "right" -> Gravity.END
                    else -> {
                        // No explicit align, so the parent layout's alignment decides, as in
                        // produceTextAlign.
                        val align =
                            getAlign(layoutMeta.fromElementType, layoutMeta.justify, layoutMeta.items)
                        when (align) {
                            "left" -> Gravity.START
                            "center" -> Gravity.CENTER
                            "right" -> Gravity.END
                            else -> Gravity.START
                        }
                    }
                }
                textView.gravity = gravity
                //Shadow
                if (shadow != null && shadow.color != null) {
                    val blurRadius = shadow.blurRadius
                    val radius = if (blurRadius != null && blurRadius != 0.0)
                        (blurRadius * 2.5).toFloat() else 0.1f

                    val dx = (shadow.offsetX ?: 0.0).dpToPx().toFloat()
                    val dy = (shadow.offsetY ?: 0.0).dpToPx().toFloat()

                    val shadowColor =
                        DCStyleUtils.getColor(shadow.color?.value, shadow.color?.opacity)
                    textView.setShadowLayer(radius, dx, dy, shadowColor.toArgb())
                }

                // Lets links that come from the parsed HTML respond to taps.
                textView.movementMethod = LinkMovementMethod.getInstance()

                //Decoration
                decoration?.let {

                    // The decoration color takes its opacity from the decoration color. Its value
                    // falls back to the text color, then black.
                    val textColor: String = it.color?.opacity.let { alpha ->
                        val value = it.color?.value ?: color?.value ?: "#000000"
                        DCStyleUtils.parseColorAlpha(alpha, value)
                    }
                    // Spans are added to a copy of the current text, and the copy is assigned back
                    // afterwards.
                    val spannable = SpannableStringBuilder(textView.text)

                    if (it.underline == true) {
                        applySpan(spannable, textColor, UnderlineSpan())
                    }

                    if (it.lineThrough == true) {
                        applySpan(spannable, textColor, StrikethroughSpan())
                    }
                    textView.text = spannable
                }
            }
        }
    )
}

/**
 * A model whose visible flag is false renders nothing, while a null flag counts as visible. The
 * wrapper carries the model's click events and action payload. Empty text without autoHeight still
 * gets the wrapper and style container, but no text.
 */
@Composable
fun RenderDCText(info: DCTextInfo, modifier: Modifier = Modifier) {
    val visible = info.model?.visible
    if (visible == false) return

    val autoHeight = info.model?.autoHeight ?: false
    val html = info.model?.value ?: ""
    val wrapperContext = ElementWrapperContext.from(
        model = info.model,
        event = ElementWrapperContext.Event(
            type = info.model?.clickEvents,
            payload = info.model?.actionPayload,
        )
    )
    ElementWrapper(context = wrapperContext) {
        DCStyleContainer(style = info.style) {
            if (autoHeight || html.isNotEmpty()) {
                DCText(
                    info = info,
                    modifier = modifier
                )
            }
        }
    }
}

/**
 * spanType only selects which kind of span to create; a fresh span of that kind is made, and any
 * other type throws IllegalArgumentException. The span covers the whole text with exclusive flags,
 * so text later inserted at either end is not covered.
 */
private fun applySpan(
    spannableStringBuilder: SpannableStringBuilder,
    colorCode: String,
    spanType: Any
) {
    val characterStyle: CharacterStyle = when (spanType) {
        is UnderlineSpan -> UnderlineSpan()
        is StrikethroughSpan -> StrikethroughSpan()
        else -> {
            throw IllegalArgumentException("Unsupported span type")
        }
    }
    val textPaint = TextPaint().apply {
        color = android.graphics.Color.parseColor(colorCode)
    }
    characterStyle.updateDrawState(textPaint)
    spannableStringBuilder.setSpan(
        characterStyle,
        0,
        spannableStringBuilder.length,
        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}

/**
 * Column parents align by items (the cross axis) and Row parents by justify. In both, "end"
 * becomes "right", "center" stays "center" and anything else becomes "left". Any other or null
 * element type returns "start", which callers map to start alignment.
 */
fun getAlign(elementType: String?, dcJustify: String?, dcItems: String?): String {
    return if (elementType != null && elementType == "Column") {
        when (dcItems) {
            "center" -> "center"
            "end" -> "right"
            else -> "left"
        }

    } else if (elementType != null && elementType == "Row") {
        when (dcJustify) {
            "center" -> "center"
            "end" -> "right"
            else -> "left"
        }
    } else {
        "start"
    }
}

/**
 * True for Row and Flow parents, or for a Column that sets items; a Column without items returns
 * false.
 */
@Composable
private fun isWrapContent(layoutMeta: DCStyleLayoutMeta): Boolean {
    return layoutMeta.fromElementType == "Row" ||
            layoutMeta.fromElementType == "Flow" ||
            (layoutMeta.fromElementType == "Column" && layoutMeta.items != null)
}
