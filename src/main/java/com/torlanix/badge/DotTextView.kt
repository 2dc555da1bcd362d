/*
 * Paints a red dot just right of the content area at the top while a flag is set; showDot and
 * hideDot flip the flag and invalidate, so onDraw repaints with or without it, over the text.
 */
package com.torlanix.badge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A tab title with a small red dot at its top right while there is something unread. */
class DotTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private var dotShown = false

    fun showDot() {
        dotShown = true
        invalidate()
    }

    fun hideDot() {
        dotShown = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (dotShown) {
            val radius = 3 * resources.displayMetrics.density
            // The radius is 3 dp. At density 2 that is 6 px, so the centre sits 6 px right of the
            // content edge and 6 px below paddingTop.
            canvas.drawCircle(width - paddingRight + radius, paddingTop + radius, radius, paint)
        }
    }
}
