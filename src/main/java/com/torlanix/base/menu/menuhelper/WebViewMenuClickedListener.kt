package com.torlanix.base.menu.menuhelper

/** Taps on a web page's menu items; the refresh icon reloads the page unless overridden. */
interface WebViewMenuClickedListener {
    fun onReloadClicked() {}

    fun onRefreshIconClicked() = onReloadClicked()

    fun onShareIconClicked() {}

    fun onCloseClicked() {}
}
