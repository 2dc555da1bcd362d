package com.torlanix.product

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.base.api.WebApiClient
import com.torlanix.category.productcardcomponent.fromSalePageListResponseData
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.data.model.salepage.SalePageListResponse
import com.torlanix.product.data.SpecChartViewData

/** Block [position] of a sale page's recommendations: its title and at most [limit] product cards (none when the shop has none). */
private suspend fun loadRecommend(salePageId: Int, position: String, limit: Int): RecommendProductWrapper {
    val answer = WebApiClient.getSalePageRecommend(salePageId, position, limit)
    if (answer["ReturnCode"]?.asString != "API0001") return RecommendProductWrapper()
    val data = answer.getAsJsonObject("Data")
    val products = data.getAsJsonArray("SalePageList")
        ?.map { Gson().fromJson(it, SalePageListResponse.Data::class.java).fromSalePageListResponseData() }.orEmpty()
    return RecommendProductWrapper(products, data["Title"]?.asString.orEmpty())
}

/** Recommendation block A of the product page: the shop's items related to the sale page. */
class ProductPageRecommendARepo(@Suppress("unused") private val context: Context) {
    suspend fun getRecommendProducts(salePageId: Int, limit: Int) = loadRecommend(salePageId, "A", limit)
}

/** Recommendation block B of the product page: the shop's best sellers. */
class ProductPageRecommendBRepo(@Suppress("unused") private val context: Context) {
    suspend fun getRecommendProducts(salePageId: Int, limit: Int) = loadRecommend(salePageId, "B", limit)
}

/** The size charts of sale pages. */
class ProductSpecChartRepo {
    /** The sale page's size chart, with the full URL of its web page; null when the page has none. */
    suspend fun getSpecChart(salePageId: Int): SpecChartViewData? {
        val answer = WebApiClient.getSalePageSpecChart(salePageId)
        if (answer["ReturnCode"]?.asString != "API0001") return null
        val data: JsonObject = answer.getAsJsonObject("Data")
        return SpecChartViewData(
            title = data["Title"]?.asString,
            chartId = data["ChartId"]?.asString,
            chartType = data["ChartType"]?.asString,
            url = data["Url"]?.asString?.let { TorlaNixWSConfig.getServerBaseUrl() + it },
        )
    }
}
