package com.torlanix.core.ui

import android.util.DisplayMetrics
import android.util.TypedValue

object UnitConverter {
    /** dp to whole px, rounded: 13 dp at density 3 gives 39 px. */
    fun dpToPx(dp: Float, metrics: DisplayMetrics): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics))
}
