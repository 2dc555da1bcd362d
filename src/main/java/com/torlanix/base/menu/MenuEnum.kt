package com.torlanix.base.menu

/** The toolbar actions a page can add through MenuItemUtils. */
enum class MenuEnum {
    Share,
    Reload,
}
