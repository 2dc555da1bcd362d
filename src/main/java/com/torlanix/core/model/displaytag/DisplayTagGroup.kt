package com.torlanix.core.model.displaytag

/** One display tag of a sale page (e.g. a product badge image, or a text tag). */
data class DisplayTagGroup(
    val group: String = "",
    val text: String = "",
    val imageUrl: String = "",
)
