package com.torlanix.ui

/** Product cards of the search results. */
class SearchResultMode : ProductCardMode("SearchResult")
