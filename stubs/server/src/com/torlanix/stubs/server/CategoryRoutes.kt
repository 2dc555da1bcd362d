// Stand-in for the shop server: the sale pages of a shop category and of smart tags (a page at a
// time, in the order and price range the client asks for), from the shop's categories and sale pages.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun ShopServer.categoryRoutes() {
    /** The shop's sale pages that [keep] selects, sorted by orderBy, as one page from startIndex (SalePageListResponse). */
    fun salePageList(call: Call, keep: (JsonObject) -> Boolean): JsonObject {
        val shop = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        val min = call.param("minPrice")?.toDoubleOrNull() ?: 0.0
        val max = call.param("maxPrice")?.toDoubleOrNull() ?: Double.MAX_VALUE
        val price = { page: JsonObject -> page["price"].asDouble }
        val weekly = { page: JsonObject -> page.getAsJsonObject("soldQty")?.get("weekly")?.asInt ?: 0 }
        val pages = (shop?.getAsJsonArray("salePages") ?: JsonArray()).map { it.asJsonObject }
            .filter { keep(it) && price(it) in min..max }
            .let { list ->
                when (call.param("orderBy")) {
                    "PriceAsc" -> list.sortedBy(price)
                    "PriceDesc" -> list.sortedByDescending(price)
                    "Newest" -> list.sortedByDescending { it["salePageId"].asInt }
                    "Sales", "PageView" -> list.sortedByDescending(weekly)
                    else -> list
                }
            }
        val start = call.param("startIndex")?.toIntOrNull() ?: 0
        val count = call.param("maxCount")?.toIntOrNull() ?: 50
        return JsonObject().apply {
            add("salePageList", JsonArray().apply { pages.drop(start).take(count).forEach { add(it) } })
            addProperty("totalSize", pages.size)
        }
    }

    // A category's info (name, status, default list mode) and one page of its sale pages.
    route("GET /webapi/SalePageV2/GetSalePageList") { call ->
        val categoryId = call.param("categoryId")?.toIntOrNull() ?: return@route fail("API0002", "categoryId is required")
        val category = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
            ?.getAsJsonArray("categories")?.map { it.asJsonObject }?.firstOrNull { it["categoryId"].asInt == categoryId }
            ?: return@route fail("API0004", "no such category: $categoryId")
        ok(salePageList(call) { page -> page.getAsJsonArray("categoryIds")?.any { it.asInt == categoryId } == true }.apply {
            add("categoryName", category["name"])
            add("statusDef", category["status"])
            add("listModeDef", category["listModeDef"])
        })
    }

    // One page of the sale pages of the categories that carry every tag of tagKeys (comma-separated).
    route("GET /webapi/SalePageV2/GetSalePageListByTags") { call ->
        val tags = call.param("tagKeys").orEmpty().split(",").filter { it.isNotBlank() }
        val shop = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        val categoryIds = (shop?.getAsJsonArray("categories") ?: JsonArray()).map { it.asJsonObject }
            .filter { c -> tags.isNotEmpty() && tags.all { t -> c.getAsJsonArray("tags")?.any { it.asString == t } == true } }
            .map { it["categoryId"].asInt }
        // smartTags: the other tags of those categories, to look at next.
        val related = (shop?.getAsJsonArray("categories") ?: JsonArray()).map { it.asJsonObject }.filter { it["categoryId"].asInt in categoryIds }
            .flatMap { c -> c.getAsJsonArray("tags")?.map { it.asString }.orEmpty() }.distinct() - tags.toSet()
        ok(salePageList(call) { page -> page.getAsJsonArray("categoryIds")?.any { it.asInt in categoryIds } == true }.apply {
            add("smartTags", JsonArray().apply { related.forEach { add(it) } })
        })
    }
}
