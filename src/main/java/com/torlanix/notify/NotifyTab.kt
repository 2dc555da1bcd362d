package com.torlanix.notify

/** The notification centre's tabs, by pager position; named in the argument com.torlanix.notifytab.tab. */
enum class NotifyTab(private val position: Int) {
    NormalMessage(0), PersonalMessage(1), Announcement(2);

    fun getPosition(): Int = position
}
