package com.torlanix.base.menu.menuhelper

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import com.torlanix.R
import com.torlanix.base.menu.IMenuHelper

/** What the product page's options menu reports. */
abstract class ProductMenuClickedListener {
    /** The share icon; the same tap as [onShareClicked] unless overridden. */
    open fun onShareIconClicked() = onShareClicked()

    open fun onShareClicked() {}
}

/** The product page's options menu: share. */
class ProductMenuHelper(activity: Activity, private val menu: Menu, private val listener: ProductMenuClickedListener) : IMenuHelper {
    private val share = menu.add(Menu.NONE, R.id.menu_product_share, Menu.NONE, activity.getString(R.string.menu_web_share)).apply {
        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        setOnMenuItemClickListener { listener.onShareIconClicked(); true }
    }

    override fun refreshMenu() {
        share.isVisible = true
    }
}
