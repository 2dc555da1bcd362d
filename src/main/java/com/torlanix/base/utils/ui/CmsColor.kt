package com.torlanix.base.utils.ui

import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.torlanix.base.provider.application.ApplicationProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.module.base.R

/** The shop's colours, from the theme colour in its main config. */
class CmsColor private constructor() {

    /** The shop's theme colour; the default blue when the config has none or an invalid one. */
    fun getThemeColor(): Int =
        NyConfigV2.getThemeColor()?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            ?: ContextCompat.getColor(ApplicationProvider.getInstance().providerAppContext, R.color.cms_color_regularBlue)

    /** Icons and text on the theme-coloured toolbar: dark on a light theme colour, else white. */
    fun getToolbarIconColor(): Int =
        if (ColorUtils.calculateLuminance(getThemeColor()) > 0.5) Color.parseColor("#333333") else Color.WHITE

    /** The page background under the shop's blocks. */
    fun getBackgroundColor(): Int =
        ContextCompat.getColor(ApplicationProvider.getInstance().providerAppContext, R.color.cms_color_white)

    companion object {
        private val instance = CmsColor()

        @JvmStatic
        fun getInstance(): CmsColor = instance
    }
}
