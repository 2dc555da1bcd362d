/*
 * Holds a text element's draw info and HtmlText, which turns an HTML string into an
 * AnnotatedString and draws it with Material Text. Every styling argument goes straight through to
 * Text. The only derived value is the first line's height, which is sent to the caller after each
 * layout.
 */
package com.quasatra.app.androiduicore.ui.element.leaf

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.quasatra.app.androiduicore.ui.element.DCElementUIInfo
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.TextElementModel

/** A text element to draw: its box style and its mapped model. */
data class DCTextInfo(override val style: Style?, override val model: TextElementModel?) : DCElementUIInfo

/** Draws HTML text (links, bold, ...) in Compose; onTextLayout gets the height of its first line in px. */
@Composable
internal fun HtmlText(
    modifier: Modifier,
    text: String,
    color: Color,
    style: TextStyle,
    textAlign: TextAlign,
    fontSize: TextUnit,
    fontStyle: FontStyle,
    fontWeight: FontWeight,
    letterSpacing: TextUnit,
    overflow: TextOverflow,
    softWrap: Boolean,
    maxNumberOfLines: Int,
    textDecoration: TextDecoration,
    lineHeight: TextUnit,
    onTextLayout: (Float) -> Unit,
) {
    // Keyed on text, so the HTML is parsed again only when the string changes, not when a
    // recomposition changes only the colour or size.
    val annotated = remember(text) { AnnotatedString.fromHtml(text) }
    // Arguments given here take precedence over the matching fields of style. The callback runs on
    // each layout, but only when at least one line exists, so a layout with no lines reports
    // nothing; a first line running from top 0 to bottom 52.5 reports 52.5.
    Text(
        text = annotated,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxNumberOfLines,
        style = style,
        onTextLayout = { if (it.lineCount > 0) onTextLayout(it.getLineBottom(0) - it.getLineTop(0)) },
    )
}
