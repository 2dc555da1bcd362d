package com.torlanix.base.menu

import android.view.Menu

/** For a screen whose options menu has no items: there is nothing to refresh. */
class EmptyMenuHelper(private val menu: Menu) : IMenuHelper {
    override fun refreshMenu() {
    }
}
