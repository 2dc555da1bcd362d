package com.torlanix.core.model.config.data

/** Which O2O brand header the shop home shows: none (plain brand view) or the family one. */
enum class O2OBrandIdentityType {
    NONE,
    FAMILY,
}
