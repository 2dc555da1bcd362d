package com.torlanix.base.utils.ui

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat

object BaseTintUtils {
    /** Theme colour behind the toolbar; its title and navigation icon in the toolbar icon colour. */
    @JvmStatic
    fun tintToolbar(toolbar: Toolbar) {
        val cmsColor = CmsColor.getInstance()
        val iconColor = cmsColor.getToolbarIconColor()
        toolbar.setBackgroundColor(cmsColor.getThemeColor())
        toolbar.setTitleTextColor(iconColor)
        toolbar.navigationIcon?.let {
            val wrapped = DrawableCompat.wrap(it).mutate()
            DrawableCompat.setTint(wrapped, iconColor)
            toolbar.navigationIcon = wrapped
        }
    }
}
