package com.torlanix.core.web.jsievent.setapp

/** The icon a web page asks the app's top bar to show at its start. */
enum class HeaderIcon {
    Back,
    Close,

    /** No icon: the top bar's back tap does nothing. */
    Nothing,
}
