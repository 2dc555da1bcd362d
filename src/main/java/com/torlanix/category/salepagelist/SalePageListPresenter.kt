package com.torlanix.category.salepagelist

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.category.OrderByEnum
import com.torlanix.category.SalePageListRecommendProductAWrapper
import com.torlanix.category.SalePageListRecommendProductBWrapper
import com.torlanix.category.SalePageListRecommendProductCWrapper
import com.torlanix.category.SalePageListRecommendResult
import com.torlanix.category.navbar.CategoryDisplay
import com.torlanix.category.productcardcomponent.fromSalePageListResponseData
import com.torlanix.category.productfilter.LoadMoreProductTagsCallbackWrapper
import com.torlanix.category.productfilter.SalePageListFilterInfo
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.category.sub.SubCategoryWrapper
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion
import com.torlanix.data.model.salepage.SalePageListResponse
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.repo.ProductCardDataSource
import com.torlanix.search.result.filter.SearchFilterOptionType
import com.torlanix.share.NyShare
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Recommendation block A, B or C of the category [categoryId] ([position]): the shop's picks for the list. */
open class SalePageListRecommendRepo(@Suppress("unused") val context: Context, val categoryId: String, private val position: String) {
    /** The block's title and products (kept in [dataSource] for their cards). */
    suspend fun getRecommendProducts(dataSource: ProductCardDataSource): SalePageListRecommendResult {
        val data = WebApiClient.getSalePageListRecommend(categoryId, position).getAsJsonObject("Data")
        val products = Gson().fromJson(data, SalePageListResponse::class.java).salePageList.orEmpty().map { it.fromSalePageListResponseData() }
        products.forEach { dataSource.saveProductCardEntity(it.salePageId, it) }
        return SalePageListRecommendResult(products, data.get("title")?.asString.orEmpty())
    }
}

class SalePageListRecommendARepo(context: Context, categoryId: String) : SalePageListRecommendRepo(context, categoryId, "A")
class SalePageListRecommendBRepo(context: Context, categoryId: String) : SalePageListRecommendRepo(context, categoryId, "B")
class SalePageListRecommendCRepo(context: Context, categoryId: String) : SalePageListRecommendRepo(context, categoryId, "C")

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
    private val recommendARepo: SalePageListRecommendARepo,
    private val recommendBRepo: SalePageListRecommendBRepo,
    private val recommendCRepo: SalePageListRecommendCRepo,
) : LoadMoreProductTagsCallbackWrapper {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var filter = SelectedSalePageListFilterOption()
    private var loadedCount = 0
    private var totalSize = 0
    private var isLoading = false
    private var categoryName: String? = null
    private var isCuratorable = false
    private var isShowNavigation = true
    private var categoryTree: CategoryTreeItem? = null
    private var loadJob: Job? = null
    private var isSmartTagsCancelled = false

    /** True once the first page has arrived. */
    var hasLoaded = false
        private set

    fun onViewStarted() {
        if (isSmartTagsCancelled) {
            isSmartTagsCancelled = false
            loadSmartTags()
        }
    }

    /** A stopped page drops the loads still running; the next resume loads again if nothing came yet. */
    fun onViewStopped() {
        scope.coroutineContext.cancelChildren()
        isLoading = false
    }

    /** The filter the page was opened with (its selected tags; no price range). */
    fun setFilterArgument(argument: SalePageProductFilterArgument) {
        filter = SelectedSalePageListFilterOption(selectedTags = argument.selectedTags)
    }

    fun getSalePageListFilterInfo() = SalePageListFilterInfo(filter.minPrice, filter.maxPrice, filter.selectedTags)

    fun getCurrentOrderBy(): OrderByEnum? = orderBy

    /** The shop's category tree for the bottom sheet (null until it has loaded). */
    fun getCategoryTree(): CategoryTreeItem? = categoryTree

    /** How product cards are transformed: the shop's card style (add-to-cart icon). */
    fun getCardTransformOption() = ProductCardGridViewOption(config.getCardStyle().isShowAddToCart)

    /**
     * The first page and the category's smart tags; [isShowNavigation] is false when the list is a home tab (no tags,
     * no navigation bar, and the home's floating toolbox instead of the list's).
     */
    fun loadData(isShowNavigation: Boolean) {
        this.isShowNavigation = isShowNavigation
        reload()
        if (isShowNavigation) loadSmartTags() else view.hideFloatingToolbox()
    }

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
        view.onOrderByLoaded(orderBy, isCuratorable)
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
        // A first page replaces a load still running, so the answers of two loads never build one list.
        if (startIndex == 0) loadJob?.cancel()
        isLoading = true
        if (startIndex == 0) view.showLoading()
        loadJob = scope.launch {
            try {
                val root = WebApiClient.getSalePageList(
                    categoryId, orderBy?.orderType, startIndex, PAGE_SIZE,
                    filter.minPrice?.toInt(), filter.maxPrice?.toInt(),
                    filter.selectedTags[SearchFilterOptionType.Payment.value]?.joinToString(","),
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
                // Blocks A and C fill the places the first page left for them, whichever answer comes first;
                // block B follows the list once its last page is in.
                coroutineScope {
                    if (startIndex == 0) {
                        launch { view.onRecommendProductsALoaded(SalePageListRecommendProductAWrapper(recommendARepo.getRecommendProducts(dataSource))) }
                        launch { view.onRecommendProductsCLoaded(SalePageListRecommendProductCWrapper(recommendCRepo.getRecommendProducts(dataSource))) }
                        launch { loadCategoryTree(data.get("subCategoryDisplayRow")?.takeIf { !it.isJsonNull }?.asInt ?: 1) }
                    }
                    if (loadedCount >= totalSize) {
                        view.onRecommendProductsBLoaded(SalePageListRecommendProductBWrapper(recommendBRepo.getRecommendProducts(dataSource)))
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                view.showErrorMessage(e.javaClass.simpleName)
            } finally {
                // Only the latest load ends the loading state (a replaced one just stops).
                if (loadJob === coroutineContext[Job]) {
                    isLoading = false
                    view.hideLoading()
                }
            }
        }
    }

    private suspend fun onFirstPage(data: JsonObject, cards: List<ProductCardEntity>) {
        hasLoaded = true
        categoryName = data.get("categoryName")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        view.onCategoryInfoLoaded(
            categoryName.orEmpty(),
            data.get("statusDef")?.takeIf { !it.isJsonNull }?.asString.orEmpty(),
            data.get("listModeDef")?.takeIf { !it.isJsonNull }?.asString.orEmpty(),
        )
        // Without a chosen order the list is in the order the server used (the shop's own when it is curated).
        if (orderBy == null) orderBy = OrderByEnum.getByOrderType(data.get("orderBy")?.takeIf { !it.isJsonNull }?.asString)
        isCuratorable = data.get("isCuratorable")?.takeIf { !it.isJsonNull }?.asBoolean == true
        view.onOrderByLoaded(orderBy, isCuratorable)
        view.onPromotionsLoaded(Gson().fromJson(data.getAsJsonArray("promotions") ?: JsonArray(), Array<ShopCategoryPromotion>::class.java).toList())
        view.updateFilterButton(true, filter.selectedCount)
        view.onGridViewOptionLoaded(getCardTransformOption())
        // Blocks A and C start as loading places in the list; their answers fill them.
        view.onSalePageListLoaded(
            null,
            cards,
            SalePageListRecommendProductAWrapper(SalePageListRecommendResult(), isLoading = true),
            SalePageListRecommendProductCWrapper(SalePageListRecommendResult(), isLoading = true),
        )
    }

    /** The category's smart tags (GraphQL Android_smartTagData). */
    private fun loadSmartTags() {
        scope.launch {
            try {
                val tags = GraphQLApiClient.executeQuery(Android_smartTagDataQuery(NyConfigV2.getShopId(), categoryId))
                    .data?.smartTagData?.tags.orEmpty().filterNotNull()
                view.onSmartTagsLoaded(tags)
            } catch (e: CancellationException) {
                isSmartTagsCancelled = true
                throw e
            } catch (e: Exception) {
                view.showErrorMessage(e.javaClass.simpleName)
            }
        }
    }

    /**
     * The shop's category tree: the category's sub-categories (shown on [displayRowNumber] rows)
     * and, unless the list is a home tab, the path to it on the navigation bar.
     */
    private suspend fun loadCategoryTree(displayRowNumber: Int) {
        if (categoryTree != null) return
        val tree = Gson().fromJson(WebApiClient.getCategoryTree().getAsJsonObject("Data") ?: return, CategoryTreeItem::class.java)
        categoryTree = tree
        fun pathTo(item: CategoryTreeItem): List<CategoryTreeItem>? =
            if (item.categoryId == categoryId) listOf(item) else item.items.firstNotNullOfOrNull { pathTo(it) }?.let { listOf(item) + it }
        val path = pathTo(tree)?.drop(1) ?: return
        view.onSubCategoriesLoaded(path.last().items.map { SubCategoryWrapper(it.categoryId, it.categoryName) }, displayRowNumber)
        if (isShowNavigation) view.onCategoryNavLoaded(path.map { CategoryDisplay(it.categoryId, it.categoryName) }, categoryId)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
