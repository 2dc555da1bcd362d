// Stand-in for the shop server: the search panel's settings (popular keywords, part-number label)
// and the keyword search over the shop's sale pages, by category, pay type and shipping type. Popular
// keywords are the shop's own, then the keywords members searched most that found something (part
// numbers aside).
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun ShopServer.searchShop(call: Call): JsonObject =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?: throw IllegalArgumentException("unknown shop ${call.param("shopId")}")

/** Whether [title] matches [keyword]: a quoted keyword as one phrase, otherwise every word of it (case ignored). */
private fun matches(title: String, keyword: String): Boolean {
    val k = keyword.trim()
    if (k.length >= 2 && k.startsWith("\"") && k.endsWith("\"")) return title.contains(k.trim('"'), true)
    val words = k.split(Regex("\\s+")).filter { it.isNotEmpty() }
    return words.isNotEmpty() && words.all { title.contains(it, true) }
}

fun ShopServer.searchRoutes() {
    route("GET /webapi/Search/Setting") { call ->
        val search = searchShop(call).getAsJsonObject("search")
        val counts = search.getAsJsonObject("counts").entrySet().sortedByDescending { it.value.asInt }.map { it.key }
        val hot = (search.getAsJsonArray("hotKeywords").map { it.asString } + counts).distinct().take(8)
        ok(JsonObject().apply {
            add("HotKeywords", JsonArray().apply { hot.forEach { add(it) } })
            addProperty("PartNumberLabel", search["partNumberLabel"].asString)
            addProperty("IsPartNumberSearchEnabled", search["isPartNumberSearchEnabled"].asBoolean)
        })
    }

    // Recommendation A of the search page (the shop's best sellers today) or the result page (this
    // week's), by [position].
    route("GET /webapi/Search/Recommend") { call ->
        val (period, title) = when (call.param("position")) {
            "SearchPage" -> "daily" to "Best sellers today"
            "SearchResultPage" -> "weekly" to "Best sellers"
            else -> return@route fail("API0002", "unknown position ${call.param("position")}")
        }
        val sold = { page: JsonObject -> page.getAsJsonObject("soldQty")?.get(period)?.asInt ?: 0 }
        val pages = searchShop(call).getAsJsonArray("salePages").map { it.asJsonObject }
            .filter { it["isHidden"]?.asBoolean != true && sold(it) > 0 }.sortedByDescending(sold).take(4)
        ok(JsonObject().apply {
            addProperty("Title", title)
            add("SalePageList", JsonArray().apply {
                pages.forEach { page -> add(JsonObject().apply { listOf("salePageId", "title", "picUrl", "price", "suggestPrice").forEach { add(it, page[it]) }; addProperty("isSoldOut", isSoldOut(page)) }) }
            })
        })
    }

    route("GET /webapi/Search/SalePages") { call ->
        val shop = searchShop(call)
        val search = shop.getAsJsonObject("search")
        val keyword = call.param("keyword")?.trim().orEmpty()
        if (keyword.isEmpty()) return@route fail("API0002", "Enter a keyword")
        val pages = shop.getAsJsonArray("salePages").map { it.asJsonObject }.filter { it["isHidden"]?.asBoolean != true }
        val found = if (call.param("isPartNumber") == "true") {
            val id = search.getAsJsonObject("partNumbers").entrySet().firstOrNull { it.key.equals(keyword, true) }?.value?.asInt
            pages.filter { it["salePageId"].asInt == id }
        } else {
            pages.filter { matches(it["title"].asString, keyword) }
        }
        if (found.isNotEmpty() && call.param("startIndex") == "0" && call.param("isPartNumber") != "true") {
            val counts = search.getAsJsonObject("counts")
            counts.addProperty(keyword.lowercase(), (counts[keyword.lowercase()]?.asInt ?: 0) + 1)
        }
        val categoryId = call.param("categoryId")?.toIntOrNull()
        val minPrice = call.param("minPrice")?.toIntOrNull() ?: Int.MIN_VALUE
        val maxPrice = call.param("maxPrice")?.toIntOrNull() ?: Int.MAX_VALUE
        // A page takes its own pay (shipping) types, payProfileTypeList (shippingProfileTypeList), or else every one of the
        // shop's payTypes (shippingTypes); the parameter of that name (comma-separated) keeps the pages taking one of them.
        fun typesOf(p: JsonObject, key: String, pageKey: String) =
            p.getAsJsonArray(pageKey)?.map { it.asString } ?: shop.getAsJsonArray(key).map { it.asJsonObject["typeDef"].asString }
        fun takes(p: JsonObject, key: String, pageKey: String) =
            call.param(key)?.split(",")?.filter { it.isNotBlank() }.orEmpty().let { w -> w.isEmpty() || typesOf(p, key, pageKey).any { it in w } }
        val filtered = found.filter { p ->
            (categoryId == null || p.getAsJsonArray("categoryIds").any { it.asInt == categoryId }) && p["price"].asInt in minPrice..maxPrice &&
                takes(p, "payTypes", "payProfileTypeList") && takes(p, "shippingTypes", "shippingProfileTypeList")
        }
        // The types the matches take, for the pay-type and shipping-type filters.
        fun typeList(key: String, pageKey: String) = JsonArray().apply {
            shop.getAsJsonArray(key).map { it.asJsonObject }.filter { t -> found.any { t["typeDef"].asString in typesOf(it, key, pageKey) } }
                .forEach { t -> add(JsonObject().apply { add("Type", t["typeDef"]); add("DisplayName", t["title"]) }) }
        }
        val sorted = when (call.param("orderBy")) {
            "PriceAsc" -> filtered.sortedBy { it["price"].asInt }
            "PriceDesc" -> filtered.sortedByDescending { it["price"].asInt }
            "Sales" -> filtered.sortedByDescending { it.getAsJsonObject("soldQty")?.get("weekly")?.asInt ?: 0 }
            "Newest" -> filtered.sortedByDescending { it["salePageId"].asInt }
            else -> filtered
        }
        val start = call.param("startIndex")?.toIntOrNull() ?: 0
        val count = call.param("maxCount")?.toIntOrNull() ?: 20
        val categories = shop.getAsJsonArray("categories").map { it.asJsonObject }.mapNotNull { c ->
            val n = found.count { p -> p.getAsJsonArray("categoryIds").any { it.asInt == c["categoryId"].asInt } }
            if (n == 0) null else JsonObject().apply {
                add("CategoryId", c["categoryId"]); add("CategoryName", c["name"]); addProperty("Count", n)
            }
        }
        ok(JsonObject().apply {
            addProperty("TotalCount", sorted.size)
            add("SalePageList", JsonArray().apply {
                sorted.drop(start).take(count).forEach { page ->
                    add(JsonObject().apply {
                        listOf("salePageId", "title", "picUrl", "price", "suggestPrice", "isRestricted").forEach { add(it, page[it]) }
                        addProperty("isSoldOut", isSoldOut(page))
                    })
                }
            })
            add("CategoryList", JsonArray().apply { categories.forEach { add(it) } })
            add("PayTypeList", typeList("payTypes", "payProfileTypeList"))
            add("ShippingTypeList", typeList("shippingTypes", "shippingProfileTypeList"))
        })
    }
}
