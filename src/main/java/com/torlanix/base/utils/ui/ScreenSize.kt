package com.torlanix.base.utils.ui

import android.content.Context

object UiUtils {
    /** The screen width in pixels. */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
