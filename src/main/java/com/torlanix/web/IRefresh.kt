package com.torlanix.web

/** A page that can reload its content (the menu's reload item). */
interface IRefresh {
    fun refresh()
}
