package com.torlanix.base.menu

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.ActionProvider
import com.torlanix.base.menu.shareview.ShareActionProvider

/** A toolbar action: the menu item, its provider (which takes the click) and the view it shows. */
class NyMenuItem(val item: MenuItem, val actionProvider: ActionProvider, val icon: View?)

object MenuItemUtils {
    /** Adds [menuEnum]'s action to [menu], always shown in the toolbar as its provider's view. */
    @JvmStatic
    fun addMenuItem(activity: Activity, menu: Menu, menuEnum: MenuEnum): NyMenuItem {
        val provider = when (menuEnum) {
            MenuEnum.Share -> ShareActionProvider(activity)
            MenuEnum.Reload -> com.torlanix.base.menu.reloadview.ReloadActionProvider(activity)
        }
        val view = provider.onCreateActionView()
        val item = menu.add(menuEnum.name)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        item.actionView = view
        return NyMenuItem(item, provider, view)
    }

    object Factory {
        @JvmStatic
        fun create(activity: Activity, menu: Menu, menuEnum: MenuEnum) = addMenuItem(activity, menu, menuEnum)
    }
}
