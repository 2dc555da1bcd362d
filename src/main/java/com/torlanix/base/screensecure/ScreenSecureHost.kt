package com.torlanix.base.screensecure

/** A screen part that shows the shop's own (payment, member) pages, which must not be captured. */
interface ScreenSecureHost {
    fun isInAppUrl(): Boolean
}
