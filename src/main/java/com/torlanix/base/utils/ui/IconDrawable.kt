package com.torlanix.base.utils.ui

import android.content.Context
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import androidx.annotation.StringRes

/** An icon-font icon ([iconCode]) in [iconColor], as a state list drawable for a toolbar button. */
fun createIconDrawable(context: Context, @StringRes iconCode: Int, @ColorInt iconColor: Int): StateListDrawable =
    StateListDrawable().apply { addState(intArrayOf(), createIconFontDrawable(context, iconCode, iconColor)) }
