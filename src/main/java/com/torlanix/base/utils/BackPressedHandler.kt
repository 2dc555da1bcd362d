package com.torlanix.base.utils

/** A fragment that handles back itself; true when it consumed the press. */
interface BackPressedHandler {
    fun handleBackPressed(): Boolean
}
