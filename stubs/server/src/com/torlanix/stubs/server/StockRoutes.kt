// Stand-in for the shop server: the store stock query, the store list and store detail. Each
// answer is computed from shops."<id>".stores, whose "stock" maps saleProductSKUId to quantity.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.cos
import kotlin.math.sqrt

private fun ShopServer.shopOf(call: Call): JsonObject? =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "1")

private fun ShopServer.stores(call: Call): List<JsonObject> =
    shopOf(call)?.getAsJsonArray("stores")?.map { it.asJsonObject }.orEmpty()

/** Stock state in words: a few left under 5. */
private fun stockState(qty: Int) = if (qty < 5) "Only $qty left" else "In stock"

/** Stores holding the SKU (quantity > 0), in one city when cityId is given, nearest first when lat/lng are given. */
private fun ShopServer.stockedStores(call: Call, cityId: Int?): List<JsonObject> {
    val skuId = call.param("skuId") ?: throw IllegalArgumentException("skuId is required")
    val lat = call.param("lat")?.toDoubleOrNull()
    val lng = call.param("lng")?.toDoubleOrNull()
    val found = stores(call).filter { s ->
        (s.getAsJsonObject("stock")?.get(skuId)?.asInt ?: 0) > 0 && (cityId == null || s.get("cityId").asInt == cityId)
    }
    if (lat == null || lng == null) return found
    return found.sortedBy { s ->
        val dLat = s.get("latitude").asDouble - lat
        val dLng = (s.get("longitude").asDouble - lng) * cos(Math.toRadians(lat))
        sqrt(dLat * dLat + dLng * dLng)
    }
}

private fun stockItem(s: JsonObject, skuId: String) = JsonObject().apply {
    addProperty("storeId", s.get("id").asInt)
    addProperty("storeName", s.get("name").asString)
    addProperty("cityName", s.get("cityName").asString)
    addProperty("stockState", stockState(s.getAsJsonObject("stock").get(skuId).asInt))
}

private fun stockResult(list: List<JsonObject>, total: Int, skuId: String) = ok(JsonObject().apply {
    add("stockList", JsonArray().apply { list.forEach { add(stockItem(it, skuId)) } })
    addProperty("totalCount", total)
})

/** A store as the app's LocationListDataList reads it. */
private fun locationOf(s: JsonObject) = JsonObject().apply {
    addProperty("id", s.get("id").asInt)
    for (key in listOf("name", "address", "telPrepend", "tel", "mobile", "normalTime", "weekendTime", "operationTime", "introduction", "remark", "cityName", "district")) {
        add(key, s.get(key))
    }
    addProperty("latitude", s.get("latitude").asDouble.toString())
    addProperty("longitude", s.get("longitude").asDouble.toString())
}

fun ShopServer.stockRoutes() {
    route("GET /webapi/StoreStock/QueryBySkuId") { call ->
        val list = stockedStores(call, null)
        stockResult(list, list.size, call.param("skuId")!!)
    }
    route("GET /webapi/StoreStock/QueryBySkuIdAndCity") { call ->
        val list = stockedStores(call, call.param("cityId")?.toIntOrNull())
        stockResult(list, list.size, call.param("skuId")!!)
    }
    route("GET /webapi/StoreStock/QueryBySkuIdPaged") { call ->
        val all = stockedStores(call, null)
        val start = call.param("startIndex")?.toIntOrNull() ?: 0
        val max = call.param("maxCount")?.toIntOrNull() ?: 20
        stockResult(all.drop(start).take(max), all.size, call.param("skuId")!!)
    }
    route("GET /webapi/StoreStock/Description") { call ->
        val configId = call.param("configId") ?: ""
        val content = shopOf(call)?.getAsJsonObject("storeStockDescriptions")?.get(configId)
            ?: return@route fail("API0002", "unknown store stock config $configId")
        ok(JsonObject().apply { add("content", content) })
    }
    route("GET /webapi/LocationV2/GetLocationList") { call -> ok(JsonArray().apply { stores(call).forEach { add(locationOf(it)) } }) }
    route("GET /webapi/LocationV2/GetLocationDetail") { call ->
        val id = call.param("locationId")?.toIntOrNull()
        val found = stores(call).firstOrNull { it.get("id").asInt == id }
        if (found == null) fail("API0002", "no store $id")
        else Reply(200, JsonObject().apply { addProperty("ReturnCode", "API0001"); add("datum", locationOf(found)) })
    }
}
