package com.torlanix.module.promotion.ui.v3

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.helper.FavoriteHelper
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.category.Category
import com.torlanix.data.model.promotion.v3.PromotionEngineCalculateSalePage
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.data.model.promotion.v3.SalePage
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.module.promotion.ui.v3.detailpage.PromotionDetailInfoRepo
import com.torlanix.retrofit.shoppingcart.NyShoppingCartApiClient
import java.math.BigDecimal

/** The promotion page's data: the promotion, its qualifying sale pages, a sale page's SKUs, the cart's lines, favourites. */
class PromoteDetailRepo {
    private lateinit var favorites: FavoriteHelper

    fun init(context: Context) {
        favorites = FavoriteHelper(context.applicationContext)
    }

    /** The promotion as the member (or guest) sees it; null for one the shop doesn't have (the answer holds no data). */
    suspend fun fetchDetail(promotionId: Int): PromotionEngineDetailData? = PromotionDetailInfoRepo().fetchDetailInfoData(promotionId)

    /** One page of qualifying sale pages, how many there are in all, and the categories of all of them. */
    suspend fun fetchSalePages(promotionId: Int, categoryId: Int, startIndex: Int, maxCount: Int): Triple<List<SalePage>, Int, List<Category>> {
        val data = WebApiClient.getPromotionEngineSalePageList(NyConfigV2.getShopId(), promotionId, categoryId, startIndex, maxCount).data()
        val list: List<SalePage> = Gson().fromJson(data.getAsJsonArray("salePageList"), object : TypeToken<List<SalePage>>() {}.type)
        val categories: List<Category> = Gson().fromJson(data.getAsJsonArray("categoryList") ?: com.google.gson.JsonArray(), object : TypeToken<List<Category>>() {}.type)
        return Triple(list, data.get("totalCount").asInt, categories)
    }

    /** The sale page with its SKUs; null when it cannot be had. */
    suspend fun fetchSalePage(salePageId: Long): SalePageWrapper? =
        runCatching { WebApiClient.getSalePageV2Info(salePageId.toString()) }.getOrNull()
            ?.takeIf { it.get("ReturnCode")?.asString == "API0001" }
            ?.let { Gson().fromJson(it.getAsJsonObject("Data"), SalePageWrapper::class.java) }

    /** The cart's lines of the promotion's qualifying sale pages (the page opened from the cart shows them with the basket). */
    suspend fun fetchCartItems(promotionId: Int): List<PromotionEngineCalculateSalePage> {
        val salePageIds = fetchSalePages(promotionId, 0, 0, Int.MAX_VALUE).first.map { it.salePageId }.toSet()
        return NyShoppingCartApiClient.getShoppingCart(NyConfigV2.getShopId()).shoppingCartData?.salePageGroupList.orEmpty().flatMap { it.salePageList }
            .filter { it.salePageId.toLong() in salePageIds }
            .map { PromotionEngineCalculateSalePage(it.salePageId.toLong(), it.saleProductSKUId.toLong(), it.qty, "", it.price ?: BigDecimal.ZERO, it.title, "") }
    }

    fun addFavorite(salePageId: Long) = favorites.addFavorite(salePageId.toInt())

    private fun JsonObject.data(): JsonObject {
        if (get("ReturnCode")?.asString != "API0001") throw IllegalStateException(get("Message")?.asString ?: "promotion sale pages failed")
        return getAsJsonObject("Data")
    }
}
