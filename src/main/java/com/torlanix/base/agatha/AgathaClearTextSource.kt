package com.torlanix.base.agatha

/** Where a logged clear-text URL was opened. */
enum class AgathaClearTextSource(val value: String) {
    Webview("Webview"),
}
