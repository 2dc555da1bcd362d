package com.torlanix.data.model.infomodule.articlelist

/** One article of the list. */
class ArticleModuleDataList(
    val id: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val publishedDate: String? = null,
    val type: String? = null,
    val imageUrl: String? = null,
)
