package com.torlanix.data.model.infomodule.articlelist

/** The shop's article list (info module) as the API sends it. */
class ArticleModule(val data: ArticleModuleData? = null)

class ArticleModuleData(val list: List<ArticleModuleDataList?>? = null)
