// Stand-in for the shop server: the sale pages of a shop category and of smart tags (a page at a
// time, in the order and price range the client asks for), the category tree, a category's smart
// tags, running promotions and recommendations, from the shop's categories, sale pages and promotions.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun ShopServer.shopOf(call: Call): JsonObject? = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")

/** The data of Android_smartTagData: the category's tags (key and name). */
fun ShopServer.smartTagData(variables: JsonObject): JsonObject {
    val category = store.getAsJsonObject("shops").getAsJsonObject(variables["shopId"]?.asString ?: "")
        ?.getAsJsonArray("categories")?.map { it.asJsonObject }?.firstOrNull { it["categoryId"].asInt == variables["categoryId"]?.asInt }
    val tags = JsonArray().apply {
        category?.getAsJsonArray("tags")?.forEach { tag -> add(JsonObject().apply { add("key", tag); add("name", tag) }) }
    }
    return JsonObject().apply { add("smartTagData", JsonObject().apply { add("tags", tags) }) }
}

fun ShopServer.categoryRoutes() {
    /**
     * The shop's sale pages that [keep] selects, in the price range and taking one of payTypes (comma-separated; a page
     * takes its own pay types, or else all of the shop's), sorted by orderBy, as one page from startIndex (SalePageListResponse).
     */
    fun salePageList(call: Call, keep: (JsonObject) -> Boolean): JsonObject {
        val shop = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        val min = call.param("minPrice")?.toDoubleOrNull() ?: 0.0
        val max = call.param("maxPrice")?.toDoubleOrNull() ?: Double.MAX_VALUE
        val price = { page: JsonObject -> page["price"].asDouble }
        val weekly = { page: JsonObject -> page.getAsJsonObject("soldQty")?.get("weekly")?.asInt ?: 0 }
        val payTypes = call.param("payTypes")?.split(",")?.filter { it.isNotBlank() }.orEmpty()
        val payTypesOf = { page: JsonObject ->
            (page.getAsJsonArray("payProfileTypeList") ?: shop?.getAsJsonArray("payTypes")?.let { t -> JsonArray().apply { t.forEach { add(it.asJsonObject["typeDef"]) } } })
                ?.map { it.asString }.orEmpty()
        }
        val pages = (shop?.getAsJsonArray("salePages") ?: JsonArray()).map { it.asJsonObject }
            .filter { keep(it) && price(it) in min..max && (payTypes.isEmpty() || payTypesOf(it).any { t -> t in payTypes }) }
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
            add("salePageList", JsonArray().apply { pages.drop(start).take(count).forEach { add(it.deepCopy().apply { addProperty("isSoldOut", isSoldOut(it)) }) } })
            addProperty("totalSize", pages.size)
        }
    }

    // A category's info (name, status, default list mode), the order used (the shop's own, "Curator",
    // when none is asked for) and one page of its sale pages.
    route("GET /webapi/SalePageV2/GetSalePageList") { call ->
        val categoryId = call.param("categoryId")?.toIntOrNull() ?: return@route fail("API0002", "categoryId is required")
        val category = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
            ?.getAsJsonArray("categories")?.map { it.asJsonObject }?.firstOrNull { it["categoryId"].asInt == categoryId }
            ?: return@route fail("API0004", "no such category: $categoryId")
        ok(salePageList(call) { page -> page.getAsJsonArray("categoryIds")?.any { it.asInt == categoryId } == true }.apply {
            add("categoryName", category["name"])
            add("statusDef", category["status"])
            add("listModeDef", category["listModeDef"])
            addProperty("orderBy", call.param("orderBy") ?: "Curator")
            addProperty("isCuratorable", true)
            addProperty("subCategoryDisplayRow", category["subCategoryDisplayRow"]?.asInt ?: 1)
            // The shop's promotions running now (each counts every item), as the category's promotion banner shows them.
            val now = System.currentTimeMillis()
            add("promotions", JsonArray().apply {
                shopOf(call)?.getAsJsonArray("promotions")?.map { it.asJsonObject }?.filter { now in it["start"].asLong..it["end"].asLong }?.forEach { p ->
                    add(JsonObject().apply {
                        add("promotionId", p["promotionId"]); add("name", p["name"]); addProperty("isPromotionEngine", true)
                        add("rules", JsonArray().apply { p.getAsJsonArray("rules").forEach { add(ruleText(p["promotionEngineType"].asString, it.asJsonObject)) } })
                        add("startDateTime", JsonObject().apply { add("timeMillis", p["start"]) })
                        add("endDateTime", JsonObject().apply { add("timeMillis", p["end"]) })
                    })
                }
            })
        })
    }

    // The shop's category tree: a root (id 0) whose items are the top categories, each with its
    // sub-categories (parentId) and the number of sale pages in it.
    route("GET /webapi/SalePageV2/GetCategoryTree") { call ->
        val categories = shopOf(call)?.getAsJsonArray("categories")?.map { it.asJsonObject }.orEmpty()
        val pages = shopOf(call)?.getAsJsonArray("salePages")?.map { it.asJsonObject }.orEmpty()
        fun item(id: Int, name: String): JsonObject = JsonObject().apply {
            addProperty("categoryId", id)
            addProperty("categoryName", name)
            addProperty("count", pages.count { p -> p.getAsJsonArray("categoryIds")?.any { it.asInt == id } == true })
            add("items", JsonArray().apply {
                categories.filter { it["parentId"]?.asInt == id }.forEach { add(item(it["categoryId"].asInt, it["name"].asString)) }
            })
        }
        ok(item(0, ""))
    }

    // A recommendation block of a category's list, from the shop's pages outside the category: A (between
    // the rows) its best sellers of the day, B (under the list) of the week, C (the bar on top) those
    // sold below their suggested price, the biggest saving first; at most 4, each with isSoldOut.
    route("GET /webapi/SalePageV2/GetRecommend") { call ->
        val categoryId = call.param("categoryId")?.toIntOrNull() ?: 0
        val sold = { period: String -> { page: JsonObject -> page.getAsJsonObject("soldQty")?.get(period)?.asDouble ?: 0.0 } }
        val (title, rank) = when (call.param("position")) {
            "A" -> "Popular today" to sold("daily")
            "B" -> "Best sellers this week" to sold("weekly")
            "C" -> "On sale" to { page: JsonObject -> page["suggestPrice"].asDouble - page["price"].asDouble }
            else -> return@route fail("API0002", "unknown position ${call.param("position")}")
        }
        val pages = shopOf(call)?.getAsJsonArray("salePages")?.map { it.asJsonObject }.orEmpty()
            .filter { p -> rank(p) > 0 && p["isHidden"]?.asBoolean != true && p.getAsJsonArray("categoryIds")?.any { it.asInt == categoryId } != true }
            .sortedByDescending(rank).take(4)
        ok(JsonObject().apply {
            addProperty("title", title)
            add("salePageList", JsonArray().apply { pages.forEach { add(it.deepCopy().apply { addProperty("isSoldOut", isSoldOut(it)) }) } })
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
