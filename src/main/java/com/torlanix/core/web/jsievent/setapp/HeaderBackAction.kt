package com.torlanix.core.web.jsievent.setapp

/** What back does on a web page, as the page asks. */
enum class HeaderBackAction {
    /** Back steps back through the page's history first (the default). */
    JsiBack,

    /** Back leaves the page at once. */
    Close,
}
