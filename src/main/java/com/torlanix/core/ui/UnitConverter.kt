package com.torlanix.core.ui

import android.content.Context
import android.util.DisplayMetrics
import androidx.annotation.DimenRes
import android.util.TypedValue

object UnitConverter {
    /** dp to whole px, rounded: 13 dp at density 3 gives 39 px. */
    fun dpToPx(dp: Float, displayMetrics: DisplayMetrics): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics))

    /** The same for a whole number of dp. */
    fun dpToPx(dp: Int, displayMetrics: DisplayMetrics): Int = dpToPx(dp.toFloat(), displayMetrics)

    /** px to dp, unrounded: 864 px at density 2.625 gives about 329.1 dp. */
    fun pxToDpFloat(px: Int, displayMetrics: DisplayMetrics): Float = px / displayMetrics.density

    /** A dimension resource in whole px. */
    fun getDimensionPixelSize(context: Context, @DimenRes id: Int): Int = context.resources.getDimensionPixelSize(id)

    fun getDimensionPx(context: Context, @DimenRes id: Int): Int = getDimensionPixelSize(context, id)
}
