// Stand-in for the shop server: the hot-sale ranking GraphQL query (HotSaleRankingList), answered
// from the shop's sale pages and their sold quantities per period.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The data of HotSaleRankingList: the shop's sale pages of the category (categoryId -1: all) that
 * sold in the period ("daily", "weekly"), most sold first.
 */
fun ShopServer.hotSaleRankingList(variables: JsonObject): JsonObject {
    val shop = store.getAsJsonObject("shops").getAsJsonObject(variables["shopId"]?.asString ?: "")
    val categoryId = variables["categoryId"]?.asInt ?: -1
    val period = variables["period"]?.asString ?: "weekly"
    val soldQty = { page: JsonObject -> page.getAsJsonObject("soldQty")?.get(period)?.asInt ?: 0 }
    val ranking = JsonArray()
    (shop?.getAsJsonArray("salePages") ?: JsonArray()).map { it.asJsonObject }
        .filter { page -> categoryId == -1 || page.getAsJsonArray("categoryIds")?.any { it.asInt == categoryId } == true }
        .filter { soldQty(it) > 0 }
        .sortedByDescending(soldQty)
        .forEach { page ->
            ranking.add(JsonObject().apply {
                listOf("salePageId", "title", "picUrl", "price", "suggestPrice", "isRestricted").forEach { add(it, page[it]) }
            })
        }
    return JsonObject().apply { add("hotSaleRankingList", ranking) }
}

fun ShopServer.hotSaleRoutes() {
    // The ids of the member collections (groups of members that promotions target) the session's member is in; none for a guest.
    route("GET /webapi/Member/CollectionIds") { call ->
        val memberId = sessionMember(call)?.get("memberId")?.asString
        ok(memberId?.let { store.getAsJsonObject("memberCollections")?.getAsJsonArray(it) } ?: JsonArray())
    }
}

/** The data of Android_getSalePageListById: the shop's sale pages of the ids, in their order (hidden ones only when visibleSalePage is false). */
fun ShopServer.salePageListById(variables: JsonObject): JsonObject {
    val shop = store.getAsJsonObject("shops").getAsJsonObject(variables["shopId"]?.asString ?: "")
    val pages = (shop?.getAsJsonArray("salePages") ?: JsonArray()).map { it.asJsonObject }
    val visibleOnly = variables["visibleSalePage"]?.asBoolean ?: true
    val list = JsonArray()
    (variables.getAsJsonArray("salePageIdList") ?: JsonArray()).forEach { id ->
        pages.firstOrNull { it["salePageId"].asInt == id.asInt && !(visibleOnly && it["isHidden"]?.asBoolean == true) }
            ?.let { page -> list.add(JsonObject().apply { add("salePage", page) }) }
    }
    return JsonObject().apply { add("salePageList", list) }
}
