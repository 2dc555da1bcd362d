/*
 * Draws a string resource's icon-font glyph, centred in a box 24dp square. The paint's text size
 * is 0.8 of that box, and alpha and colour filter changes go straight to the paint.
 */
package com.torlanix.base.utils.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.torlanix.core.ui.UnitConverter

/** A 24dp drawable showing the icon-font glyph of [iconNameResId] in [iconColor]. */
fun createIconFontDrawable(context: Context, @StringRes iconNameResId: Int, @ColorInt iconColor: Int): Drawable {
    val glyph = context.getString(iconNameResId)
    val size = UnitConverter.dpToPx(24f, context.resources.displayMetrics)
    return object : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = iconColor
            textAlign = Paint.Align.CENTER
            textSize = size * 0.8f
        }

        override fun draw(canvas: Canvas) {
            // Ascent is negative and descent positive, so subtracting half their sum centres the
            // glyph vertically. For example, ascent -30 and descent 8 put the baseline 11px below
            // the centre.
            val y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(glyph, bounds.exactCenterX(), y, paint)
        }

        override fun getIntrinsicWidth() = size
        override fun getIntrinsicHeight() = size
        override fun setAlpha(alpha: Int) { paint.alpha = alpha }
        override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
