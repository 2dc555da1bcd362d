package com.torlanix.productfilter.recyclerview.wrapper

import com.torlanix.productfilter.recyclerview.chipgroup.FilterTag

/** A section of the product filter sheet. */
sealed class ProductFilterWrapper {
    /** A titled group of chips of one filter [type] (pay type, shipping type...). */
    data class OtherTagGroup(val title: String, val type: String, val tags: List<FilterTag>) : ProductFilterWrapper()
}
