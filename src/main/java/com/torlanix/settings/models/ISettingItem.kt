package com.torlanix.settings.models

/** One row of the settings list; [type] picks its view holder (see SettingAdapter.onCreateViewHolder). */
interface ISettingItem {
    val type: Int
}

/** A settings row: its title, the second line (or none) and, for check rows, whether it is on. */
data class SettingItem(
    override val type: Int,
    val title: String,
    val summary: String? = null,
    val isChecked: Boolean = false,
) : ISettingItem
