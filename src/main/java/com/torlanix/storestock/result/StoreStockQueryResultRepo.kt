/*
 * Thin suspend wrappers over the web API client for store stock queries: by SKU, by SKU paged, by
 * SKU and city, and the description text. Each call passes the same config id, and each returns
 * whatever nullable result the client gives.
 */
package com.torlanix.storestock.result

import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.storestock.StoreStockDescription
import com.torlanix.data.model.storestock.StoreStockQueryResult

class StoreStockQueryResultRepo {
    /**
     * Read once at construction, so this instance keeps using that config id afterwards.
     */
    private val configId = NyConfigV2.getConfigId()

    suspend fun queryBySkuId(skuId: Long): StoreStockQueryResult? =
        WebApiClient.Companion.queryStoreStockBySkuId(configId, skuId)

    /**
     * startIndex and maxCount are passed to the client unchanged.
     */
    suspend fun queryBySkuIdPaged(
        skuId: Long,
        startIndex: Int,
        maxCount: Int,
    ): StoreStockQueryResult? =
        WebApiClient.Companion.queryStoreStockBySkuIdPaged(configId, skuId, startIndex, maxCount)

    suspend fun queryBySkuIdAndCity(skuId: Long, cityId: Int): StoreStockQueryResult? =
        WebApiClient.Companion.queryStoreStockBySkuIdAndCity(configId, skuId, cityId)

    suspend fun queryStoreStockDescription(): StoreStockDescription? =
        WebApiClient.Companion.getStoreStockDescription(configId)
}
