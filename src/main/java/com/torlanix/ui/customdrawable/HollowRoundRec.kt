/*
 * Draws a rounded-rectangle outline inside the drawable's bounds. One stroke-style paint holds the
 * colour and width from the constructor, and draw insets the bounds by half the stroke so the
 * whole line stays inside.
 */
package com.torlanix.ui.customdrawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/** A rounded rectangle outline: [strokeWidth] wide in [color], corners [radiusX] x [radiusY]. */
class HollowRoundRec(color: Int, private val radiusX: Float, private val radiusY: Float, strokeWidth: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth
    }

    override fun draw(canvas: Canvas) {
        // A stroke is centred on its path, so without this inset half of it would fall outside the
        // bounds. For example, a 4px stroke insets 2px on each side.
        val inset = paint.strokeWidth / 2
        canvas.drawRoundRect(RectF(bounds).apply { inset(inset, inset) }, radiusX, radiusY, paint)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
