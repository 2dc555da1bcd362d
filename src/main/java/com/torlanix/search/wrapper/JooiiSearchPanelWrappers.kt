package com.torlanix.search.wrapper

import com.torlanix.core.model.productcard.ProductCardEntity

/** The Jooii panel's products related to the typed keyword; [source] is the search source of the panel. */
class JooiiSearchPanelProductWrapper(
    val data: List<ProductCardEntity>,
    private val loading: Boolean,
    private val source: String?,
) {
    fun isLoading(): Boolean = loading

    fun getSource(): String? = source
}

/** The Jooii panel's tags suggested for [keyword]. */
class JooiiSearchPanelTagWrapper(val data: List<String>, private val keyword: String?) {
    fun getKeyword(): String? = keyword
}
