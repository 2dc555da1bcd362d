package com.torlanix.category.tagcategory

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.enumator.ListMode
import com.torlanix.category.OrderByEnum
import com.torlanix.category.productcardcomponent.fromSalePageListResponseData
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.data.model.salepage.SalePageListResponse
import com.torlanix.productcard.repo.ProductCardDataSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** A recommendation block of the tag list (A above the sale pages, B below). */
class TagCategoryRecommendWrapper(private val recommendData: RecommendProductWrapper) {
    fun getRecommendData() = recommendData

    fun products(): List<ProductCardEntity> = recommendData.products.filterIsInstance<ProductCardEntity>()
}

/** The first page of a tag list: its sale pages and recommendation A, if any. */
class TagCategoryInitItems(private val items: MutableList<ProductCardEntity>, private val recommendA: TagCategoryRecommendWrapper?) {
    fun getItems(): MutableList<ProductCardEntity> = items

    fun getRecommendA() = recommendA
}

/**
 * The sale pages carrying every tag of [tagKeys] (GET webapi/SalePageV2/GetSalePageListByTags), a
 * page of [PAGE_SIZE] at a time in the chosen order, and the related smart tags. Each sale page
 * is also put in [dataSource] for its product card.
 */
class TagCategoryViewModel(
    private val tagKeys: List<String>,
    private val dataSource: ProductCardDataSource,
) : ViewModel() {
    private val isLoading = MutableLiveData(false)
    private val isEmpty = MutableLiveData<Boolean>()
    private val listMode = MutableLiveData(ListMode.s)
    private val smartTags = MutableLiveData<List<String>>()
    private val shareUrl = MutableLiveData<String?>()
    private val initItems = MutableLiveData<TagCategoryInitItems>()
    private val recommendA = MutableLiveData<TagCategoryRecommendWrapper>()
    private val recommendB = MutableLiveData<TagCategoryRecommendWrapper>()
    private val itemsChanged = MutableLiveData<Unit>()
    private val orderBy = MutableLiveData(OrderByEnum.LATEST)

    private var items = mutableListOf<ProductCardEntity>()
    private var totalSize = 0
    private var loadJob: Job? = null

    fun getIsLoading(): LiveData<Boolean> = isLoading
    fun getIsEmpty(): LiveData<Boolean> = isEmpty
    fun getListMode(): LiveData<ListMode> = listMode
    fun getSmartTags(): LiveData<List<String>> = smartTags
    fun getShareUrl(): LiveData<String?> = shareUrl
    fun getInitItems(): LiveData<TagCategoryInitItems> = initItems
    fun getRecommendA(): LiveData<TagCategoryRecommendWrapper> = recommendA
    fun getRecommendB(): LiveData<TagCategoryRecommendWrapper> = recommendB
    fun getItemsChanged(): LiveData<Unit> = itemsChanged
    fun getOrderByLiveData(): LiveData<OrderByEnum> = orderBy
    fun getOrderBy(): OrderByEnum = orderBy.value!!

    fun setListMode(mode: ListMode) {
        listMode.value = mode
    }

    /** A new order reloads the list from its first page. */
    fun setOrderBy(order: OrderByEnum) {
        orderBy.value = order
        loadJob?.cancel()
        isLoading.value = false
        loadData()
    }

    fun refresh() = loadData()

    /** The first page (it replaces the list). */
    fun loadData() {
        if (isLoading.value == true && items.isNotEmpty()) return
        load(0) { page, data ->
            items = page.toMutableList()
            initItems.value = TagCategoryInitItems(items, null)
            smartTags.value = data.getAsJsonArray("smartTags")?.map { it.asString }.orEmpty()
            isEmpty.value = items.isEmpty()
        }
    }

    /** The next page, while the list has fewer than the total. */
    fun loadMore() {
        if (isLoading.value == true || items.size >= totalSize) return
        load(items.size) { page, _ ->
            items.addAll(page)
            itemsChanged.value = Unit
        }
    }

    private fun load(startIndex: Int, onPage: (List<ProductCardEntity>, JsonObject) -> Unit) {
        isLoading.value = true
        loadJob = viewModelScope.launch {
            try {
                val root = WebApiClient.getSalePageListByTags(tagKeys.joinToString(","), getOrderBy().orderType, startIndex, PAGE_SIZE)
                val data = root.getAsJsonObject("Data") ?: JsonObject()
                val response = Gson().fromJson(data, SalePageListResponse::class.java)
                totalSize = response.totalSize ?: 0
                val page = response.salePageList.orEmpty().map { it.fromSalePageListResponseData() }
                page.forEach { dataSource.saveProductCardEntity(it.salePageId, it) }
                onPage(page, data)
            } catch (e: Exception) {
                if (startIndex == 0 && isActive) isEmpty.value = items.isEmpty()
            } finally {
                if (isActive) isLoading.value = false
            }
        }
    }

    /** The link to share: the tag list's own link (the stand-in serves no short links). */
    fun createShareLink(parameters: DynamicLinkParameters) {
        shareUrl.value = parameters.link
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}

class TagCategoryViewModelFactory(
    @Suppress("unused") private val context: Context,
    private val tagKeys: List<String>,
    private val dataSource: ProductCardDataSource,
    @Suppress("unused") private val isAddToCartEnabled: Boolean,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TagCategoryViewModel(tagKeys, dataSource) as T
}
