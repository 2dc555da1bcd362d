package com.torlanix

/** The main page, as its popups see it: refreshMainPage is called when one of them is closed. */
interface MainPageActionControlListener {
    fun refreshMainPage()
}
