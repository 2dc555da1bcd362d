package com.torlanix.graphql

/** The paging of a list answer: [totalCount] items across all pages. */
data class PagingOutput(val totalCount: Int = 0)
