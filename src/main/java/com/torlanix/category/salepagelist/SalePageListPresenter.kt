package com.torlanix.category.salepagelist

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.category.OrderByEnum
import com.torlanix.category.productcardcomponent.fromSalePageListResponseData
import com.torlanix.category.productfilter.LoadMoreProductTagsCallbackWrapper
import com.torlanix.category.productfilter.SalePageListFilterInfo
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.data.model.salepage.SalePageListResponse
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.repo.ProductCardDataSource
import com.torlanix.share.NyShare
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/** Recommendation block A, B or C of the category [categoryId] (none yet: the shop has no recommendation service set). */
open class SalePageListRecommendRepo(@Suppress("unused") val context: Context, val categoryId: String)

class SalePageListRecommendARepo(context: Context, categoryId: String) : SalePageListRecommendRepo(context, categoryId)
class SalePageListRecommendBRepo(context: Context, categoryId: String) : SalePageListRecommendRepo(context, categoryId)
class SalePageListRecommendCRepo(context: Context, categoryId: String) : SalePageListRecommendRepo(context, categoryId)

/**
 * Loads a shop category's sale pages (GET webapi/SalePageV2/GetSalePageList) a page of [PAGE_SIZE]
 * at a time, in the chosen order and price range, and tells [view]. Each sale page is also put in
 * [dataSource] for its product card.
 */
class SalePageListPresenter(
    private val view: SalePageListContract.View,
    @Suppress("unused") private val parentCategoryId: Int,
    private val categoryId: Int,
    private var orderBy: OrderByEnum?,
    private val dataSource: ProductCardDataSource,
    private val config: ProductCardConfig,
) : LoadMoreProductTagsCallbackWrapper {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var filter = SelectedSalePageListFilterOption()
    private var loadedCount = 0
    private var totalSize = 0
    private var isLoading = false
    private var categoryName: String? = null

    /** True once the first page has arrived. */
    var hasLoaded = false
        private set

    fun onViewStarted() = Unit

    /** A stopped page drops the loads still running; the next resume loads again if nothing came yet. */
    fun onViewStopped() {
        scope.coroutineContext.cancelChildren()
        isLoading = false
    }

    /** The filter the page was opened with (its selected tags; no price range). */
    fun setFilterArgument(@Suppress("UNUSED_PARAMETER") argument: SalePageProductFilterArgument) {
        filter = SelectedSalePageListFilterOption()
    }

    fun getSalePageListFilterInfo() = SalePageListFilterInfo(filter.minPrice, filter.maxPrice)

    fun getCurrentOrderBy(): OrderByEnum? = orderBy

    /** The category tree of the bottom sheet (none is loaded: the navigation bar stays hidden). */
    fun getCategoryTree(): CategoryTreeItem? = null

    /** How product cards are transformed: the shop's card style (add-to-cart icon). */
    fun getCardTransformOption() = ProductCardGridViewOption(config.getCardStyle().isShowAddToCart)

    /** The first page; [isShowNavigation] is false when the list is a home tab. */
    fun loadData(@Suppress("UNUSED_PARAMETER") isShowNavigation: Boolean) = reload()

    fun resetPaging() {
        loadedCount = 0
        totalSize = 0
    }

    /** Loads the first page again and replaces the list. */
    fun reload() = load(0)

    /** The next page, while fewer than the total have been loaded. */
    fun loadNextPage() {
        if (!isLoading && loadedCount < totalSize) load(loadedCount)
    }

    fun changeOrderBy(orderBy: OrderByEnum) {
        this.orderBy = orderBy
        view.onOrderByLoaded(orderBy, false)
        resetPaging()
        reload()
    }

    fun applyFilterOption(filter: SelectedSalePageListFilterOption) {
        this.filter = filter
        resetPaging()
        reload()
    }

    /** Shares the category's page on the shop's site. */
    fun share() {
        val url = "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/shopsalepagecategory/$categoryId"
        view.showShare(NyShare.Builder().setTitle(categoryName).setUrl(url).build())
    }

    private fun load(startIndex: Int) {
        isLoading = true
        if (startIndex == 0) view.showLoading()
        scope.launch {
            try {
                val root = WebApiClient.getSalePageList(
                    categoryId, orderBy?.orderType, startIndex, PAGE_SIZE,
                    filter.minPrice?.toInt(), filter.maxPrice?.toInt(),
                )
                val data = root.getAsJsonObject("Data")
                if (data == null) {
                    view.showErrorMessage(root.get("ReturnCode")?.asString.orEmpty())
                    return@launch
                }
                val response = Gson().fromJson(data, SalePageListResponse::class.java)
                totalSize = response.totalSize ?: 0
                val cards: List<ProductCardEntity> = response.salePageList.orEmpty().map { it.fromSalePageListResponseData() }
                cards.forEach { dataSource.saveProductCardEntity(it.salePageId, it) }
                loadedCount = startIndex + cards.size
                if (startIndex == 0) {
                    onFirstPage(data, cards)
                } else {
                    view.onProductCardsLoaded(cards)
                }
            } catch (e: Exception) {
                view.showErrorMessage(e.javaClass.simpleName)
            } finally {
                isLoading = false
                view.hideLoading()
            }
        }
    }

    private fun onFirstPage(data: JsonObject, cards: List<ProductCardEntity>) {
        hasLoaded = true
        categoryName = data.get("categoryName")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        view.onCategoryInfoLoaded(
            categoryName.orEmpty(),
            data.get("statusDef")?.takeIf { !it.isJsonNull }?.asString.orEmpty(),
            data.get("listModeDef")?.takeIf { !it.isJsonNull }?.asString.orEmpty(),
        )
        view.onOrderByLoaded(orderBy, false)
        view.onPromotionsLoaded(emptyList())
        view.updateFilterButton(true, filter.selectedCount)
        view.onSalePageListLoaded(null, cards, null, null)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
