package com.torlanix.notify

import android.os.Bundle

/** One page of the notification centre: its fragment class and arguments, tab title and unread dot. */
class PagerWrapper(
    val fragmentClassName: String,
    val bundle: Bundle,
    private val title: String,
    private val hasUnread: Boolean,
) {
    fun getTitle(): String = title
    fun hasUnread(): Boolean = hasUnread
}
