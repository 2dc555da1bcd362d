package com.torlanix.base.enumator

/** The push-message codes of the target types, in NotifyMessageTargetType's order. */
enum class GcmNotifyMessageTargetType {
    Home, SalePage, Promotion, ECoupon, Login, Url
}
