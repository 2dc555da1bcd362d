/*
 * Adds a single share item to a sale page list's menu, in the toolbar when it fits, and passes its
 * taps to the page.
 */
package com.torlanix.base.menu.menuhelper

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import com.torlanix.R
import com.torlanix.base.menu.IMenuHelper

/** The sale page list's options menu: share, which calls [onShareClicked]. */
class SalePageListMenuHelper(activity: Activity, menu: Menu, private val onShareClicked: () -> Unit) : IMenuHelper {
    private val share = menu.add(Menu.NONE, R.id.menu_product_share, Menu.NONE, activity.getString(R.string.menu_web_share)).apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        // Returning true consumes the tap before the activity's own item handler sees it.
        setOnMenuItemClickListener { onShareClicked(); true }
    }

    override fun refreshMenu() {
        share.isVisible = true
    }
}
