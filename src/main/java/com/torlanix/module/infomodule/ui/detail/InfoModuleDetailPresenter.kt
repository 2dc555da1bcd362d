/*
 * Loads one detail item and builds its rows in a fixed order: header, then a video or album row
 * depending on the type, then the text, then the related-products title and products. Requests run
 * in a main-thread scope. detachView cancels that scope and nothing recreates it, so the presenter
 * cannot load again after being detached. onShare reuses the id and title that the last load
 * stored.
 */
package com.torlanix.module.infomodule.ui.detail

import com.torlanix.base.api.WebApiClient
import com.torlanix.base.data.enumator.TargetType
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.module.base.R
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoAlbumDetailDataWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoDetailWrapper
import com.torlanix.share.ShareableV2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Loads an article, album or video and turns it into the page's rows; shares it. */
class InfoModuleDetailPresenter {
    private var view: InfoModuleDetailContract.View? = null
    /**
     * With SupervisorJob, one failing child does not cancel the scope for the others.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var detailId = 0
    /**
     * Stays empty until a response arrives, so a share before then carries an empty title.
     */
    private var title = ""

    fun attachView(view: InfoModuleDetailContract.View) {
        this.view = view
    }

    fun detachView() {
        view = null
        scope.cancel()
    }

    /** A type that is none of the three has no page: it is shown as outdated. */
    fun loadDetail(targetType: TargetType?, detailId: Int) {
        // A null type makes no request and shows the default outdated text.
        if (targetType == null) {
            view?.showOutdated(null)
            return
        }
        // The id is stored before the request, so onShare carries it even when the load fails.
        this.detailId = detailId
        scope.launch {
            try {
                val response = WebApiClient.getInfoModuleDetail(NyConfigV2.getShopId(), targetType.name, detailId)
                val detail = response.data
                // Any return code other than "API0001", or missing data, shows the server's
                // message as outdated.
                if (response.returnCode != "API0001" || detail == null) {
                    view?.showOutdated(response.message)
                    return@launch
                }
                title = detail.title.orEmpty()
                val rows = mutableListOf<InfoDetailWrapper>(
                    InfoDetailWrapper.Header(title, detail.subtitle.orEmpty(), detail.publishedDate.orEmpty()),
                )
                // The clip link is used only for a video, and the images only for an album with at
                // least one image.
                detail.clipLink?.takeIf { targetType == TargetType.Video }?.let { rows += InfoDetailWrapper.Video(it) }
                detail.imageUrls?.takeIf { targetType == TargetType.Album && it.isNotEmpty() }?.let { rows += InfoAlbumDetailDataWrapper(it) }
                detail.content?.takeIf { it.isNotEmpty() }?.let { rows += InfoDetailWrapper.Content(it) }
                // A missing sale page id becomes 0; toInt keeps only the low 32 bits of larger
                // ids.
                val products = detail.salePageList.orEmpty().map {
                    InfoDetailWrapper.SalePage((it.getSalePageId() ?: 0L).toInt(), it.getTitle().orEmpty(), PriceFormatHelper.parse(it.getPrice()).format().toString())
                }
                // The title row appears only when there are products: 3 products give
                // SalePageTitle(3) followed by those 3 rows.
                if (products.isNotEmpty()) rows += InfoDetailWrapper.SalePageTitle(products.size)
                rows += products
                view?.showItems(rows, products, emptyList())
            } catch (e: Exception) {
                // Failures go to ApiErrorHandler; the view is not called, so the page stays as it
                // was.
                ApiErrorHandler.handle(e)
            }
        }
    }

    fun onShare(targetType: TargetType?) {
        val type = targetType ?: return
        // Because this when is a value, it must cover every TargetType; a new type will not
        // compile until it has a category.
        val category = when (type) {
            TargetType.Article -> R.string.ga_data_category_favorite_infomodule_article
            TargetType.Album -> R.string.ga_data_category_favorite_infomodule_album
            TargetType.Video -> R.string.ga_data_category_favorite_infomodule_video
        }
        // The type name is lowercased for the shareable, e.g. Video becomes "video".
        view?.share(category, detailId, ShareableV2.InfoModuleShareable(title, type.name.lowercase(), detailId))
    }
}
