package com.torlanix.base.menu

/** Keeps a screen's options menu up to date. */
interface IMenuHelper {
    fun refreshMenu()
}
