package com.torlanix.category

/** Sort orders of search results; orderType is the value the API takes. */
enum class SearchOrderByEnum(val orderType: String) {
    RELATIVITY("Relativity"),
}
