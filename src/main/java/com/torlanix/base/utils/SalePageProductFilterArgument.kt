package com.torlanix.base.utils

import java.io.Serializable

/** Product-filter options a sale page list opens with (filter-tag ids by group); none by default. */
data class SalePageProductFilterArgument(val selectedTags: Map<String, List<String>> = emptyMap()) : Serializable
