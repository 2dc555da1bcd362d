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
    /** The colour of toolbar navigation icons (the same as the other toolbar icons). */
    fun getNavigationIconColor(): Int = getToolbarIconColor()

    fun getToolbarIconColor(): Int =
        if (ColorUtils.calculateLuminance(getThemeColor()) > 0.5) Color.parseColor("#333333") else Color.WHITE

    /** Body text and unselected tabs: the shop's black. */
    fun getDefaultTextColor(): Int =
        ContextCompat.getColor(ApplicationProvider.getInstance().providerAppContext, R.color.cms_color_black)

    /** The page background under the shop's blocks. */
    fun getBackgroundColor(): Int =
        ContextCompat.getColor(ApplicationProvider.getInstance().providerAppContext, R.color.cms_color_white)

    /** The toolbar is theme-coloured; its title has the icons' colour. */
    fun getToolbarBackgroundColor(): Int = getThemeColor()

    fun getToolbarTitleColor(): Int = getToolbarIconColor()

    /** Whether [hexColor] is a colour Color.parseColor accepts ("#RRGGBB" or "#AARRGGBB"). */
    fun isValidColor(hexColor: String?): Boolean =
        !hexColor.isNullOrEmpty() && runCatching { Color.parseColor(hexColor) }.isSuccess

    /** Action bar icons sit on the theme-coloured toolbar. */
    fun getActionBarIconColor(): Int = getToolbarIconColor()

    /** Action bar text sits on the theme-coloured toolbar, like its icons. */
    fun getActionBarTextColor(): Int = getToolbarIconColor()

    /** Text on a theme-coloured background. */
    fun getThemeTextColor(): Int = getToolbarIconColor()

    /** Text of keyword tags (hot suggestions): the theme colour. */
    fun getTagTextColor(): Int = getThemeColor()

    /** Prices are shown in the theme colour. */
    fun getPriceTextColor(): Int = getThemeColor()

    fun getThemeBackground(context: android.content.Context): android.graphics.drawable.Drawable =
        android.graphics.drawable.ColorDrawable(getThemeColor())

    /** A theme-coloured button with readable text. */
    fun setButtonStyle(button: android.widget.TextView) {
        button.setBackgroundColor(getThemeColor())
        button.setTextColor(getThemeTextColor())
    }

    fun applyButtonBackground(view: android.view.View) = applyThemeColor(view)

    fun setButtonColor(button: android.widget.TextView) = setButtonStyle(button)
    fun applyButtonColor(button: android.widget.TextView) = setButtonStyle(button)
    fun applyButtonStyle(button: android.widget.TextView) = setButtonStyle(button)

    /** The main action button: theme background; the secondary one: white with theme-coloured text. */
    fun applyPrimaryButtonStyle(button: android.widget.TextView) = setButtonStyle(button)
    fun applySecondaryButtonStyle(button: android.widget.TextView) {
        button.setBackgroundColor(android.graphics.Color.WHITE)
        button.setTextColor(getThemeColor())
    }

    /** The theme colour as background (and the matching text colour on a text view). */
    fun applyThemeColor(view: android.view.View) {
        if (view is android.widget.TextView) setButtonStyle(view) else view.setBackgroundColor(getThemeColor())
    }

    /** Text links in the theme colour, and greyed out while disabled. */
    fun setThemeTextColor(view: android.widget.TextView) = view.setTextColor(getThemeColor())
    fun setDisableTextColor(view: android.widget.TextView) = view.setTextColor(android.graphics.Color.LTGRAY)
    fun setThemeButtonColor(button: android.widget.TextView) = setButtonStyle(button)

    companion object {
        private val instance = CmsColor()

        @JvmStatic
        fun getInstance(): CmsColor = instance
    }
}
