package com.torlanix.graphql.api.fragment

/** GraphQL fragment DisplayTag: one display tag of a sale page (REST models read the same shape). */
data class DisplayTag(
    val group: String? = null,
    val text: String? = null,
    val imageUrl: String? = null,
)
