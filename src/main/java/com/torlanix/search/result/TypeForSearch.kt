package com.torlanix.search.result

/** A pay or shipping type the search API reports among the results: its [type] value and [displayName]. */
data class TypeForSearch(val type: String?, val displayName: String?)
