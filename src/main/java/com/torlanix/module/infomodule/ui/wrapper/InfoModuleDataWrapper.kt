/*
 * Turns the item list of each module response into InfoModuleWrapper rows. Null items are dropped,
 * and an empty list comes back when the response data or its list is null.
 */
package com.torlanix.module.infomodule.ui.wrapper

import com.torlanix.data.model.infomodule.albumlist.AlbumModule
import com.torlanix.data.model.infomodule.articlelist.ArticleModule
import com.torlanix.data.model.infomodule.videolist.VideoModule

@Suppress("MagicNumber")
object InfoModuleDataWrapper {

    /**
     * For example, a list [a, null, b] yields two wrappers, for a and b, in their original order.
     */
    @Suppress("MaxLineLength")
    fun toAlbumWrappers(
        albumModule: AlbumModule,
    ) = albumModule.data?.list?.filterNotNull()?.map(InfoModuleWrapper::from) ?: listOf()

    fun toArticleWrappers(articleModule: ArticleModule) = articleModule.data?.list?.filterNotNull()?.map(
        InfoModuleWrapper::from,
    ) ?: listOf()

    fun toVideoWrappers(videoModule: VideoModule) = videoModule.data?.list?.filterNotNull()?.map(
        InfoModuleWrapper::from,
    ) ?: listOf()
}
