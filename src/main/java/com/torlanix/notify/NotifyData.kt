package com.torlanix.notify

import com.torlanix.notify.notificationstatus.NotificationItem

/** The notification centre's content: shop events, personal messages and the store announcement. */
class NotifyData(
    private val eventNotifications: List<NotificationItem>,
    private val personalNotifications: List<NotificationItem>,
    private val announcement: String,
) {
    fun getEventNotifications(): List<NotificationItem> = eventNotifications
    fun getPersonalNotifications(): List<NotificationItem> = personalNotifications
    fun getAnnouncement(): String = announcement
}
