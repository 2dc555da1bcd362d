package com.torlanix.base.menu.reloadview

/** A tap on the toolbar's reload action. */
interface ReloadClickedListener {
    fun onReloadClicked()
}
