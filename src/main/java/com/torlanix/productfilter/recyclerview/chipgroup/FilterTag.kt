package com.torlanix.productfilter.recyclerview.chipgroup

/** One choosable chip of a product filter: the [value] sent to the API, its [name] and whether it is chosen. */
data class FilterTag(val value: String, val name: String, val isSelected: Boolean)
