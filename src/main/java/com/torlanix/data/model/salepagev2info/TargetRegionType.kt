package com.torlanix.data.model.salepagev2info

/** Where a promotion applies; unknown text reads as Unknown. */
enum class TargetRegionType {
    Unknown, All, CountryRegion;

    companion object {
        @JvmStatic
        fun from(raw: String?): TargetRegionType = entries.find { it.name.equals(raw, ignoreCase = true) } ?: Unknown
    }
}
