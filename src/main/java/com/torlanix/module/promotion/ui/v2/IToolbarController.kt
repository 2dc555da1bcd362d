package com.torlanix.module.promotion.ui.v2

import androidx.annotation.ColorInt
import com.torlanix.base.utils.ui.Elevation

/** The promotion page's host: its fragment colours the toolbar and sets its shadow. */
interface IToolbarController {
    fun setToolbarColor(@ColorInt color: Int)

    fun applyElevation(elevation: Elevation)
}
