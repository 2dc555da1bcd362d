package com.torlanix.core.model.salepagegroup

/** Sibling sale pages shown together on a card (e.g. colours), with how their icons look. */
data class SalePageGroup(
    val groupTitle: String,
    val groupIconStyle: SalePageGroupIconStyle,
    val groupItems: List<GroupItem>,
) {
    data class GroupItem(
        val salePageId: Int,
        val itemTitle: String,
        val itemUrl: String,
    )
}

enum class SalePageGroupIconStyle {
    Circle,
    Square;

    companion object {
        @JvmStatic
        fun from(raw: String?): SalePageGroupIconStyle = entries.find { it.name.equals(raw, ignoreCase = true) } ?: Circle
    }
}
