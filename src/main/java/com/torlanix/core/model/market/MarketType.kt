package com.torlanix.core.model.market

/** The shop's market (country) as the config names it; Tw when unknown. */
enum class MarketType(val value: String) {
    Tw("TW"),
    Hk("HK"),
    My("MY");

    companion object {
        @JvmStatic
        fun from(value: String?): MarketType = entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: Tw
    }
}
