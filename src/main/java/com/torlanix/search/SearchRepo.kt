package com.torlanix.search

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.ads.google.NyGoogleAdManagerPrefs
import com.torlanix.base.api.WebApiClient
import com.torlanix.category.productcardcomponent.fromSalePageListResponseData
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.core.shared.preferences.AppSettingPrefs
import com.torlanix.data.model.salepage.SalePageListResponse
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.search.result.TypeForSearch

/** The product page's search source: the keyword that led there (null when none). */
fun createSearchSource(keyword: String?): String? = keyword

/** One page of search results: its sale pages, the number of all matches, their categories (id, name, count) and the pay and shipping types they take. */
class SearchPage(val salePages: List<ProductCardEntity>, val totalCount: Int, val categories: List<Triple<Int, String, Int>>, val payTypes: List<TypeForSearch>, val shippingTypes: List<TypeForSearch>)

private fun JsonObject.salePages(): List<ProductCardEntity> =
    getAsJsonArray("SalePageList")?.map { Gson().fromJson(it, SalePageListResponse.Data::class.java).fromSalePageListResponseData() }.orEmpty()

private fun JsonObject.data(): JsonObject {
    if (this["ReturnCode"]?.asString != "API0001") throw IllegalStateException(this["Message"]?.asString ?: "search failed")
    return getAsJsonObject("Data")
}

/** Recommendation A of a search screen ([position]): the shop's picks, kept in [dataSource] for their cards. */
private suspend fun loadRecommend(position: String, dataSource: DefaultProductCardDataSource): RecommendProductWrapper {
    val data = WebApiClient.getSearchRecommend(NyConfigV2.getShopId(), position).data()
    val products = data.salePages().onEach { dataSource.saveProductCardEntity(it.salePageId, it) }
    return RecommendProductWrapper(products, data["Title"]?.asString.orEmpty())
}

/** Recommendation A of the search page. */
class SearchPageRecommendARepo(@Suppress("unused") private val context: Context) {
    suspend fun getRecommendProducts(dataSource: DefaultProductCardDataSource) = loadRecommend("SearchPage", dataSource)
}

/** Recommendation A of the search result page (shown when nothing was found). */
class SearchResultPageRecommendARepo(@Suppress("unused") private val context: Context) {
    suspend fun getRecommendProducts(dataSource: DefaultProductCardDataSource) = loadRecommend("SearchResultPage", dataSource)
}

/**
 * The search API for the result screen. Found sale pages are kept in [dataSource] (by sale page
 * id) for their cards; the shop's popular keywords are offered when nothing is found.
 */
class SearchRepo(
    val dataSource: DefaultProductCardDataSource,
    @Suppress("unused") private val searchPageRecommendARepo: SearchPageRecommendARepo,
    private val searchResultPageRecommendARepo: SearchResultPageRecommendARepo,
    private val appSettingPrefs: AppSettingPrefs,
    @Suppress("unused") private val adManagerPrefs: NyGoogleAdManagerPrefs,
) {
    /** One page ([startIndex], [maxCount]) of the sale pages matching [keyword] (a part number when [isPartNumber]). */
    suspend fun search(
        keyword: String, orderBy: String, startIndex: Int, maxCount: Int, categoryId: Int?,
        minPrice: Int?, maxPrice: Int?, isPartNumber: Boolean, payTypes: String?, shippingTypes: String?,
    ): SearchPage {
        val data = WebApiClient.searchSalePages(
            NyConfigV2.getShopId(), keyword, orderBy, startIndex, maxCount, categoryId, minPrice, maxPrice,
            isPartNumber && appSettingPrefs.isPartNumberSearchEnabled(), payTypes, shippingTypes,
        ).data()
        val pages = data.salePages().onEach { dataSource.saveProductCardEntity(it.salePageId, it) }
        val categories = data.getAsJsonArray("CategoryList")?.map { it.asJsonObject }
            ?.map { Triple(it["CategoryId"].asInt, it["CategoryName"].asString, it["Count"].asInt) }.orEmpty()
        val types = { key: String ->
            data.getAsJsonArray(key)?.map { it.asJsonObject }?.map { TypeForSearch(it["Type"]?.asString, it["DisplayName"]?.asString) }.orEmpty()
        }
        return SearchPage(pages, data["TotalCount"]?.asInt ?: 0, categories, types("PayTypeList"), types("ShippingTypeList"))
    }

    /** The shop's popular keywords. */
    suspend fun getHotKeywords(): List<String> =
        WebApiClient.getSearchSetting(NyConfigV2.getShopId()).data().getAsJsonArray("HotKeywords")?.map { it.asString }.orEmpty()

    suspend fun getRecommendProducts(): RecommendProductWrapper = searchResultPageRecommendARepo.getRecommendProducts(dataSource)
}
