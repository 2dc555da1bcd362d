/*
 * Looks up one sale page through GraphQL, turns it into a ProductCardEntity for the ad card, and
 * saves entities in the product card data source. fetchProductCardEntity is a suspend call that
 * returns null for GraphQL errors or empty results.
 */
package com.torlanix.ads.google.productcard

import android.content.Context
import com.apollographql.apollo.api.Optional
import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.category.productcardcomponent.fromShopCategorySalePage
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.graphql.api.Android_getSalePageListByIdQuery
import com.torlanix.productcard.repo.ProductCardDataSource

class NyGoogleAdProductCardRepo(
    val context: Context,
    private val dataSource: ProductCardDataSource
) {

    private val config: NyConfigV2 = NyConfigV2

    suspend fun fetchProductCardEntity(salePageId: Long): ProductCardEntity? {
        var productCardEntity: ProductCardEntity? = null
        // The id is narrowed with toInt(), so it must fit in an Int; the shop id comes from the
        // global config.
        val response = GraphQLApiClient.executeQuery(
            Android_getSalePageListByIdQuery(
                shopId = config.getShopId(),
                salePageIdList = Optional.Present(listOf(salePageId.toInt())),
                visibleSalePage = Optional.Present(false)
            )
        )
        // Any error in the response discards the data. Otherwise only the first sale page in the
        // list is used, and a missing list, an empty list or a null sale page yields null.
        if (response.errors.isNullOrEmpty()) {
            val responseData = response.data
            responseData?.salePageList?.getOrNull(0)?.salePage?.let {
                productCardEntity = SalePage(it).fromShopCategorySalePage()
            }
        }
        return productCardEntity
    }

    /**
     * Uses the same Int narrowing as the query when saving to the data source.
     */
    fun cacheProductCardEntity(salePageId: Long, entity: ProductCardEntity) {
        dataSource.saveProductCardEntity(salePageId.toInt(), entity)
    }
}
