package com.torlanix.data.model.infomodule.videolist

/** One video of the list. */
class VideoModuleDataList(
    val id: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val publishedDate: String? = null,
    val type: String? = null,
    val clipLink: String? = null,
)
