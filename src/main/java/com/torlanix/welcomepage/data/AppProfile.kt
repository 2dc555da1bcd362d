package com.torlanix.welcomepage.data

/** The app's profile for this shop: its market and the language it starts in. */
class AppProfile(val market: String? = null, private val language: String? = null) {
    fun settings(): LocaleSettings = LocaleSettings(language)

    class LocaleSettings(val language: String?)
}

/** The shop's on-line switch: Status is "online" or not, with the message to show when not. */
class AppNotification(val Status: String? = null, val OfflineMessage: String? = null)
