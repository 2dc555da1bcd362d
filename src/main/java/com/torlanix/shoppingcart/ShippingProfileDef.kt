package com.torlanix.shoppingcart

/** The shop's shipping profiles, by the name the API uses. */
enum class ShippingProfileDef {
    Home, SevenEleven, FamilyMart, LocationPickup, RetailStorePickup, RetailStoreDelivery,
;

    companion object {
        /** The profile named by the API, or null for an unknown or missing name. */
        @JvmStatic
        fun from(value: String?): ShippingProfileDef? = values().firstOrNull { it.name == value }
    }
}
