/*
 * Flattens three different list-item models into one display record whose fields are all non-null.
 * Each from overload copies the shared fields, turning null strings into empty strings and a null
 * id into 0. It leaves blank whichever of videoUrl or imageUrl its source model does not provide.
 * The matching overload is chosen at compile time, which is what lets InfoModuleDataWrapper use
 * the single reference InfoModuleWrapper::from for all three lists.
 */
package com.torlanix.module.infomodule.ui.wrapper

import com.torlanix.data.model.infomodule.albumlist.AlbumModuleDataList
import com.torlanix.data.model.infomodule.articlelist.ArticleModuleDataList
import com.torlanix.data.model.infomodule.videolist.VideoModuleDataList

@Suppress("MagicNumber")
data class InfoModuleWrapper(
    val title: String,
    val subTitle: String,
    val publishedDate: String,
    val type: String,
    val videoUrl: String,
    val imageUrl: String,
    val id: Int,
) {
    companion object {

        /**
         * Video items give clipLink as the video URL and have no image field, so imageUrl is
         * always empty here.
         */
        fun from(itemModel: VideoModuleDataList): InfoModuleWrapper {
            return InfoModuleWrapper(
                title = itemModel.title.orEmpty(),
                subTitle = itemModel.subtitle.orEmpty(),
                publishedDate = itemModel.publishedDate.orEmpty(),
                type = itemModel.type.orEmpty(),
                videoUrl = itemModel.clipLink.orEmpty(),
                imageUrl = "",
                id = itemModel.id ?: 0,
            )
        }

        /**
         * Articles carry an image URL but no video link, so videoUrl is always empty here.
         */
        fun from(itemModel: ArticleModuleDataList): InfoModuleWrapper {
            return InfoModuleWrapper(
                title = itemModel.title.orEmpty(),
                subTitle = itemModel.subtitle.orEmpty(),
                publishedDate = itemModel.publishedDate.orEmpty(),
                type = itemModel.type.orEmpty(),
                videoUrl = "",
                imageUrl = itemModel.imageUrl.orEmpty(),
                id = itemModel.id ?: 0,
            )
        }

        /**
         * Albums read their date from publishDate rather than publishedDate. Apart from that they
         * map the same way articles do, with an empty videoUrl.
         */
        fun from(itemModel: AlbumModuleDataList): InfoModuleWrapper {
            return InfoModuleWrapper(
                title = itemModel.title.orEmpty(),
                subTitle = itemModel.subtitle.orEmpty(),
                publishedDate = itemModel.publishDate.orEmpty(),
                type = itemModel.type.orEmpty(),
                videoUrl = "",
                imageUrl = itemModel.imageUrl.orEmpty(),
                id = itemModel.id ?: 0,
            )
        }
    }
}
