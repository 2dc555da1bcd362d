/*
 * A replacement span that draws its range of text inside a rounded box. getSize and draw measure
 * the text the same way, with a copy of the paint at textSize, so the width the line reserves
 * matches the box drawn. That width is the text width plus paddingRight on each side.
 */
package com.torlanix.base.views.custom

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/** Draws its text as a rounded tag: a [style] box in [borderColor], text in [textColor] and [textSize]. */
class TagSpan(
    private val style: Paint.Style,
    private val textColor: Int,
    private val borderColor: Int,
    private val textSize: Int,
    private val height: Int,
    private val borderRadius: Int,
    private val paddingRight: Int,
) : ReplacementSpan() {
    /**
     * A copy, so the line's own paint keeps its size and colour.
     */
    private fun textPaint(paint: Paint) = Paint(paint).apply { textSize = this@TagSpan.textSize.toFloat() }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (textPaint(paint).measureText(text, start, end) + 2 * paddingRight).toInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val p = textPaint(paint)
        val width = p.measureText(text, start, end) + 2 * paddingRight
        val centerY = (top + bottom) / 2f
        // height acts as a half-height, but the box never gets shorter than the text: with height
        // 10 and text 30 tall, the half is 15.
        val boxHalf = maxOf(height.toFloat(), (p.descent() - p.ascent()) / 2f)
        val box = Paint(paint).apply { color = borderColor; this.style = this@TagSpan.style }
        canvas.drawRoundRect(RectF(x, centerY - boxHalf, x + width, centerY + boxHalf), borderRadius.toFloat(), borderRadius.toFloat(), box)
        p.color = textColor
        // The baseline sits at centerY minus the midpoint of ascent and descent, which centres the
        // glyphs in the box.
        canvas.drawText(text, start, end, x + paddingRight, centerY - (p.descent() + p.ascent()) / 2f, p)
    }
}
