package com.torlanix.data.model.shoppingcart.v4

/** The temperature a delivery type ships at. */
enum class TemperatureTypeDef {
    Normal, Refrigerator, Freezer;

    companion object {
        /** The temperature named by the server, or null for an unknown or missing one. */
        @JvmStatic
        fun from(value: String?): TemperatureTypeDef? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
