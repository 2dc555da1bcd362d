package com.torlanix.base.router.args

/** The tabs of the trades history page; the tab key is the page's tab parameter. */
enum class TradesHistoryMainTab(private val tabKey: String) {
    Consumption("Consumption");

    fun getTabKey(): String = tabKey
}
