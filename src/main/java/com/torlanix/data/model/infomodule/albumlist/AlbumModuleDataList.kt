package com.torlanix.data.model.infomodule.albumlist

/** One album of the list. */
class AlbumModuleDataList(
    val id: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val publishDate: String? = null,
    val type: String? = null,
    val imageUrl: String? = null,
)
