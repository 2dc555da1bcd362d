package com.torlanix.security

/** The device checks: a rooted device or one with USB debugging on is not safe. */
data class SecureState(val isRooted: Boolean, val isUsbDebugging: Boolean) {
    val isSafe: Boolean
        get() = !isRooted && !isUsbDebugging
}
