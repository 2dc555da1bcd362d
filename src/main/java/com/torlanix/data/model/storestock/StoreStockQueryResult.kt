package com.torlanix.data.model.storestock

import com.google.gson.annotations.SerializedName

/** A store stock query's answer: the stores holding the SKU and, for paged queries, how many there are in all. */
class StoreStockQueryResult(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Data") val data: StoreStockQueryData? = null,
)

class StoreStockQueryData(
    val stockList: List<StoreStockItemData>? = null,
    val totalCount: Int = 0,
)

/** One store with stock of the SKU: its city (for the list headers) and its stock state in words. */
class StoreStockItemData(
    val storeId: Int = 0,
    val storeName: String = "",
    val cityName: String? = null,
    val stockState: String = "",
)

/** The description shown above the store stock results. */
class StoreStockDescription(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Data") val data: StoreStockDescriptionData? = null,
)

class StoreStockDescriptionData(val content: String? = null)
