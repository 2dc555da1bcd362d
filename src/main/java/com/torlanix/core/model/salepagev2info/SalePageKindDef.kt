package com.torlanix.core.model.salepagev2info

/** The kind of a sale page; unknown or missing text reads as DEFAULT. */
enum class SalePageKindDef {
    DEFAULT,
    Normal,
    Hidden,
    BOOKING;

    companion object {
        @JvmStatic
        fun from(raw: String?): SalePageKindDef = entries.find { it.name.equals(raw, ignoreCase = true) } ?: DEFAULT
    }
}
