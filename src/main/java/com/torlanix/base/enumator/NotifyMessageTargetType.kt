package com.torlanix.base.enumator

/** Where a notification-centre message leads. The order matches GcmNotifyMessageTargetType. */
enum class NotifyMessageTargetType {
    Home, SalePage, Promotion, ECoupon, Login, Url;

    companion object {
        /** The type with this exact name, or null. */
        @JvmStatic
        fun from(name: String?): NotifyMessageTargetType? = entries.firstOrNull { it.name == name }
    }
}
