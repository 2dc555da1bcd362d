package com.torlanix.customui

import android.content.Context
import android.view.View
import com.torlanix.customui.item.BottomBarSelectableIcon
import com.torlanix.data.model.customui.screen.page.section.CustomUIBarIconData
import com.torlanix.data.model.customui.screen.page.section.CustomUISectionWrapper

/** Renders custom UI sections as views; a section type it does not know gives null. */
class CustomUIViewGenerator(private val context: Context) {
    private val navController = CustomUINavController(context)

    fun createView(section: CustomUISectionWrapper): View? = when (section) {
        is CustomUIBarIconData -> BottomBarSelectableIcon(
            context,
            section,
            section.customName?.text?.takeIf { it.isNotBlank() } ?: navController.getActionTitle(section.action)
        )
        else -> null
    }
}
