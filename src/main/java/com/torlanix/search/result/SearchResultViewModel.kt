package com.torlanix.search.result

import android.app.Application
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.category.SearchOrderByEnum
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.graphql.PagingOutput
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.search.SearchRepo
import com.torlanix.search.result.filter.SearchFilterParser
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import java.util.Locale

/** What the result screen searches for: the keyword, and the category and shipping type it is limited to ("" for none). */
@Parcelize
data class SearchResultFragmentArgument(
    val searchWord: String,
    val categoryId: String = "",
    val shippingType: String = "",
) : Parcelable

/** FIRST: the first page of a search; LOAD_MORE: the next page of the same search. */
enum class FetchSalePageItemType { FIRST, LOAD_MORE }

/**
 * The search's options besides its order: the category it is limited to (null for all), the shipping type and the
 * chosen pay and shipping types ("type::name" entries, none for all).
 */
data class SearchQueryOptions(
    val categoryId: Int? = null,
    val shippingType: String = "",
    val locale: Locale? = null,
    val payTypes: HashSet<String> = hashSetOf(),
    val shippingTypes: HashSet<String> = hashSetOf(),
)

/** A loaded page of results: appended when [isLoadMore], else a new result list. */
class SearchResultData(
    val salePages: List<ProductCardEntity>,
    val paging: PagingOutput,
    val isLoadMore: Boolean,
    val copyrightNotice: String = "",
    val provider: String = "",
)

/** The categories of all matches (for the category filter) and the number of matches. */
class SearchCategoryData(val totalSize: Int, val categoryList: List<CategoryTreeItem>)

/**
 * The search result screen, shared by the result list and its filter sheet (activity-scoped). A
 * search sends the keyword with the order and options and loads the first page; later pages are
 * appended until all matches are loaded. Nothing found: the shop's popular keywords and
 * recommended products are offered.
 */
class SearchResultViewModel(application: Application, private val repo: SearchRepo) : AndroidViewModel(application) {
    private val keyword = MutableLiveData("")
    private val orderBy = MutableLiveData(SearchOrderByEnum.DEFAULT)
    private val options = MutableStateFlow(SearchQueryOptions())
    private val optionsLiveData = MutableLiveData<SearchQueryOptions>()
    private val result = MutableLiveData<SearchResultData>()
    private val salePageItems = MutableLiveData<List<Int>>()
    private val filterCount = MutableLiveData<Int?>()
    private val hotSuggestions = MutableLiveData<List<String>>()
    private val errorType = MutableLiveData<Int?>()
    private val recommendLoading = MutableLiveData<Unit>()
    private val recommendProducts = MutableLiveData<RecommendProductWrapper>()
    private val categories = MutableLiveData<SearchCategoryData>()
    private val payTypes = MutableLiveData<List<TypeForSearch>>()
    private val shippingTypes = MutableLiveData<List<TypeForSearch>>()
    private var started = false
    private var loading = false
    private var searchJob: Job? = null
    private var loadedCount = 0
    private var totalCount = 0

    /** How strongly the search ranks by keyword relevance (0..1). */
    var searchWeight = 1.0
        private set

    val queryOptions: StateFlow<SearchQueryOptions> get() = options

    val categoryData: LiveData<SearchCategoryData> get() = categories

    /** The pay types the matches take (for the pay-type filter). */
    val payTypeData: LiveData<List<TypeForSearch>> get() = payTypes

    /** The shipping types the matches take (for the shipping-type filter). */
    val shippingTypeData: LiveData<List<TypeForSearch>> get() = shippingTypes

    fun initialize(argument: SearchResultFragmentArgument, @Suppress("UNUSED_PARAMETER") config: ProductCardConfig) {
        if (started) return
        keyword.value = argument.searchWord
        setOptions(SearchQueryOptions(argument.categoryId.toIntOrNull(), argument.shippingType))
    }

    private fun setOptions(value: SearchQueryOptions) {
        options.value = value
        optionsLiveData.value = value
        filterCount.value = (if (value.categoryId != null) 1 else 0) + value.payTypes.size + value.shippingTypes.size
    }

    /** Limits the results to [categoryId] (0 or null for all); the screen searches again. */
    fun setCategoryId(categoryId: Int?) = setOptions(options.value.copy(categoryId = categoryId?.takeIf { it != 0 }))

    /** Limits the results to the pay types chosen ("type::name" entries); the screen searches again. */
    fun setPayTypes(selected: HashSet<String>) = setOptions(options.value.copy(payTypes = selected))

    /** Limits the results to the shipping types chosen ("type::name" entries); the screen searches again. */
    fun setShippingTypes(selected: HashSet<String>) = setOptions(options.value.copy(shippingTypes = selected))

    fun setLocale(locale: Locale) {
        options.value = options.value.copy(locale = locale)
    }

    fun getSearchKeyword(): LiveData<String> = keyword
    fun getOrderBy(): LiveData<SearchOrderByEnum> = orderBy
    fun getQueryOptions(): LiveData<SearchQueryOptions> = optionsLiveData
    fun getSearchResult(): LiveData<SearchResultData> = result
    fun getSalePageItems(): LiveData<List<Int>> = salePageItems
    fun getFilterCount(): LiveData<Int?> = filterCount
    fun getHotSuggestions(): LiveData<List<String>> = hotSuggestions
    fun getErrorType(): LiveData<Int?> = errorType
    fun getRecommendLoadingEvent(): LiveData<Unit> = recommendLoading
    fun getRecommendProducts(): LiveData<RecommendProductWrapper> = recommendProducts

    fun setOrderBy(order: SearchOrderByEnum) {
        orderBy.value = order
    }

    fun isSearchStarted() = started

    fun setSearchWeight(weight: Double) {
        searchWeight = weight
    }

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
    }

    fun onPageResume() = Unit

    /** Searches from the first page. */
    fun search(isSearchByPartNumber: Boolean) {
        started = true
        searchJob?.cancel()
        loadedCount = 0
        searchJob = fetch(false, isSearchByPartNumber)
    }

    /** The next page, unless one is loading or all matches are loaded. */
    fun fetchSalePages(type: FetchSalePageItemType, isSearchByPartNumber: Boolean) {
        if (type == FetchSalePageItemType.FIRST) return search(isSearchByPartNumber)
        if (searchJob?.isActive == true || loadedCount >= totalCount) return
        searchJob = fetch(true, isSearchByPartNumber)
    }

    private fun fetch(isLoadMore: Boolean, isSearchByPartNumber: Boolean) = viewModelScope.launch {
        val query = options.value
        try {
            val page = repo.search(
                keyword.value.orEmpty(), (orderBy.value ?: SearchOrderByEnum.DEFAULT).orderType, loadedCount, PAGE_SIZE,
                query.categoryId, null, null, isSearchByPartNumber,
                SearchFilterParser.parseSelectedTags(query.payTypes.toList()).joinToString(",") { it.key }.ifEmpty { null },
                // With no shipping type chosen, the one the screen was opened for limits the search.
                SearchFilterParser.parseSelectedTags(query.shippingTypes.toList()).joinToString(",") { it.key }
                    .ifEmpty { query.shippingType.ifEmpty { null } },
            )
            loadedCount += page.salePages.size
            totalCount = page.totalCount
            salePageItems.value = (if (isLoadMore) salePageItems.value.orEmpty() else emptyList()) + page.salePages.map { it.salePageId }
            if (!isLoadMore) {
                // The categories cover all matches; with a category chosen, "all" keeps the earlier total.
                val all = if (query.categoryId == null) page.totalCount else categories.value?.totalSize ?: page.totalCount
                categories.value = SearchCategoryData(all, page.categories.map { (id, name, count) -> CategoryTreeItem(id, name, count) })
                payTypes.value = page.payTypes
                shippingTypes.value = page.shippingTypes
            }
            result.value = SearchResultData(page.salePages, PagingOutput(page.totalCount), isLoadMore)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            errorType.value = 1
        }
    }

    /** The shop's popular keywords, offered once the search found nothing. */
    fun fetchSearchExtras(@Suppress("UNUSED_PARAMETER") isSearchByPartNumber: Boolean) {
        val job = searchJob
        viewModelScope.launch {
            job?.join()
            if (totalCount == 0) hotSuggestions.value = runCatching { repo.getHotKeywords() }.getOrDefault(emptyList())
        }
    }

    fun resetSearch() {
        searchJob?.cancel()
        loadedCount = 0
        totalCount = 0
    }

    fun loadRecommendProducts() {
        recommendLoading.value = Unit
        viewModelScope.launch {
            recommendProducts.value = runCatching { repo.getRecommendProducts() }.getOrDefault(RecommendProductWrapper())
        }
    }

    fun trackSearch(searchType: String, searchId: String) =
        AnalyticsManager.getInstance().trackSearch(keyword.value, null, searchType, searchId)

    fun trackOrderBy(orderType: String, screenName: String) = AnalyticsManager.getInstance().trackSortOrder(orderType, screenName)

    fun sendGaEvent(category: String, action: String, label: String) = AnalyticsManager.getInstance().sendGaEvent(category, action, label)

    private companion object {
        const val PAGE_SIZE = 20
    }
}

class SearchResultViewModelFactory(private val application: Application, private val repo: SearchRepo) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchResultViewModel(application, repo) as T
}
