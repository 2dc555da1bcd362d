/*
 * A view model that runs a store stock query and exposes the description text, stock list, loading
 * flags and error flag as Compose state. fetchStoreStockResult resets all paging state and starts
 * the first query. loadMoreStoreStock appends later pages. Each query runs the description load
 * and the stock list load as separate async tasks on Dispatchers.IO, and any failed task sets
 * hasError. The stored skuId and pageNumber carry over from one query call to the next.
 */
package com.torlanix.storestock.result

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.utils.AsyncCollector
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.storestock.StoreStockItemData

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class StoreStockQueryResultViewModel(
    val repo: StoreStockQueryResultRepo,
) : ViewModel() {

    /**
     * Kept so loadMoreStoreStock can request further pages of the same SKU without the caller
     * passing it again.
     */
    private var skuId = 0L
    private var startIndex = 0
    private var pageNumber = 0
    private var pagingEnabled = false
    private var queryJob: Job? = null
    private var loadMoreJob: Job? = null

    private val _stockList: MutableState<List<StoreStockItemData>> = mutableStateOf(emptyList())
    val stockList: State<List<StoreStockItemData>> = _stockList

    private val _content = mutableStateOf("")
    val content: State<String> = _content

    private val _loading = mutableStateOf(true)
    val loading: State<Boolean> = _loading

    private val _hasError = mutableStateOf(false)
    val hasError: State<Boolean> = _hasError

    private val _loadingMore = mutableStateOf(false)
    val loadingMore: State<Boolean> = _loadingMore

    private val _hasMore = mutableStateOf(false)

    fun fetchStoreStockResult(
        skuId: Long,
        cityId: Int
    ) {
        this.skuId = skuId
        // Cancels both earlier jobs so their results cannot write into the state that is reset
        // just below.
        queryJob?.cancel()
        loadMoreJob?.cancel()
        _loadingMore.value = false
        startIndex = 0
        pageNumber = 0
        _stockList.value = emptyList()
        _hasMore.value = false
        _hasError.value = false
        _loading.value = true
        // Read once per query, so a load more sees the same paging setting as the query that
        // started it.
        pagingEnabled = NyConfigV2.isStoreStockPagingEnabled()

        queryJob = viewModelScope.launch {
            try {
                val results = executeQueryResult(skuId, cityId, 0, false)
                processesWithFail(results)
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                ApiErrorHandler.handle(error)
            } finally {
                // A cancelled job skips this, leaving the loading flag to whichever fetch replaced
                // it.
                if (isActive) _loading.value = false
            }
        }
    }

    fun loadMoreStoreStock() {
        // Loads nothing unless paging is on, no load is running, and the previous page reported
        // that more items remain.
        if (pagingEnabled.not() || _loadingMore.value || _hasMore.value.not() || _loading.value) {
            return
        }
        _loadingMore.value = true

        loadMoreJob = viewModelScope.launch {
            try {
                // With pageNumber 0 this asks from index 20; pageNumber only rises after the page
                // arrives, so the next call asks from 40.
                startIndex = (pageNumber + 1) * 20
                val results = executeQueryResult(skuId, 0, startIndex, true)
                processesWithFail(results)
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                ApiErrorHandler.handle(error)
            } finally {
                if (isActive) _loadingMore.value = false
            }
        }
    }

    /**
     * Each deferred carries its outcome as a Result, so one failed task marks an error without
     * discarding what the other task loaded.
     */
    private suspend fun processesWithFail(results: Collection<Deferred<Result<Unit>>>) {
        if (results.awaitAll().hasFailure()) {
            _hasError.value = true
        }
    }

    private fun CoroutineScope.executeQueryResult(
        skuId: Long,
        cityId: Int,
        startIndex: Int,
        isLoadMore: Boolean
    ): List<Deferred<Result<Unit>>> {
        return with(AsyncCollector) {
            collectedAsync(Dispatchers.IO) {
                obtainStoreStockQueryResult(skuId, startIndex, cityId, isLoadMore)
            }
        }
    }

    private fun AsyncCollector.obtainStoreStockQueryResult(
        skuId: Long,
        startIndex: Int,
        cityId: Int,
        isLoadMore: Boolean
    ) {
        // Both loads go into the same collector, so the description and the stock list are fetched
        // concurrently.
        add { loadDescription() }
        add { loadStockList(skuId, startIndex, cityId, isLoadMore) }
    }

    private suspend fun loadDescription() {
        val response = repo.queryStoreStockDescription()
        _content.value = response?.data?.content.orEmpty()
    }

    private suspend fun loadStockList(
        skuId: Long,
        startIndex: Int,
        cityId: Int,
        isLoadMore: Boolean
    ) {
        val result = if (NyConfigV2.isStoreStockPagingEnabled()) {
            repo.queryBySkuIdPaged(skuId, startIndex, 20)
        } else {
            // A cityId of -99 routes to the SKU-only query; any other value filters by city.
            if (cityId == -99) {
                repo.queryBySkuId(skuId)
            } else {
                repo.queryBySkuIdAndCity(skuId, cityId)
            }
        }

        val newList = result?.data?.stockList ?: emptyList()
        if (isLoadMore) {
            // A later page is appended to the list, while a first query replaces it.
            _stockList.value = _stockList.value + newList
            pageNumber++
        } else {
            _stockList.value = newList
        }

        if (pagingEnabled) {
            val totalCount = result?.data?.totalCount ?: 0
            // More pages remain while the items covered so far are fewer than the total.
            val page = pageNumber + 1
            val loadedTotal = page * PAGE_SIZE
            _hasMore.value = loadedTotal < totalCount
            // A first page with fewer than 20 items while more remain asks for the next page,
            // subject to the guards in loadMoreStoreStock.
            if (_hasMore.value && _stockList.value.size < 20) {
                loadMoreStoreStock()
            }
        } else {
            _hasMore.value = false
        }
    }

    private fun <T> Collection<Result<T>>.hasFailure(): Boolean {
        return any { it.isFailure }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
