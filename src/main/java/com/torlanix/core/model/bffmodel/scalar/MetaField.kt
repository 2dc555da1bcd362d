package com.torlanix.core.model.bffmodel.scalar

/** One custom field of a sale page (shown on the first screen by the shop's template). */
data class MetaField(val key: String = "", val value: String? = null)
