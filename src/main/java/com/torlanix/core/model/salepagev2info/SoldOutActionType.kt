package com.torlanix.core.model.salepagev2info

/** What a sold-out sale page offers; unknown or missing text reads as NO_RESTOCK. */
enum class SoldOutActionType {
    NO_RESTOCK,
    RESTOCK,
    BACK_IN_STOCK_ALERT;

    /** The API's text of this action. */
    val value: String get() = name

    companion object {
        @JvmStatic
        fun from(raw: String?): SoldOutActionType = entries.find { it.name.equals(raw, ignoreCase = true) } ?: NO_RESTOCK
    }
}
