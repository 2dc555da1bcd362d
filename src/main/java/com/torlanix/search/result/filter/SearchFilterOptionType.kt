package com.torlanix.search.result.filter

/** The kinds of search filter groups; [value] names the group. */
enum class SearchFilterOptionType(val value: String) {
    Payment("Payment"), Shipping("Shipping"),
}
