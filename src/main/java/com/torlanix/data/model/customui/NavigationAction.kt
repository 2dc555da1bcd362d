package com.torlanix.data.model.customui

/** Where a custom UI section (a bottom-bar tab) leads; the server names it by [value]. */
enum class NavigationAction {
    Home, Favorite, MemberZone, ShoppingCart, Wallet, None;

    val value: String get() = name

    companion object {
        fun from(value: String?): NavigationAction = entries.firstOrNull { it.value == value } ?: None
    }
}
