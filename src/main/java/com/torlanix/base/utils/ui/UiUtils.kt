package com.torlanix.base.utils.ui

import android.annotation.SuppressLint
import android.content.Context

/** The system status bar height in pixels, 0 when the system does not say. */
@SuppressLint("DiscouragedApi", "InternalInsetResource")
fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}
