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

    /** A dimension resource in whole px. */
    fun getDimensionPixelSize(context: Context, @DimenRes id: Int): Int = context.resources.getDimensionPixelSize(id)
}
