// Stand-in for the shop server: info-module articles, albums and videos, each with the
// shop's sale pages it links to; one not yet started or already ended is refused.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun ShopServer.infoModuleRoutes() {
    route("GET /webapi/InfoModule/Detail") { call ->
        val shop = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
            ?: return@route fail("API0002", "unknown shop ${call.param("shopId")}")
        val item = shop.getAsJsonArray("infoModules")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("type").asString == call.param("type") && it.get("id").asString == call.param("id") }
            ?: return@route fail("API0002", "This content does not exist")
        val now = System.currentTimeMillis()
        if (item.get("start").asLong > now || (item.has("end") && item.get("end").asLong <= now)) {
            return@route fail("API0002", "\"${item.get("title").asString}\" is no longer available")
        }
        val salePages = shop.getAsJsonArray("salePages").map { it.asJsonObject }.associateBy { it.get("salePageId").asInt }
        ok(JsonObject().apply {
            listOf("id", "type", "title", "subtitle", "publishedDate", "content", "clipLink", "imageUrls").forEach { key -> item.get(key)?.let { add(key, it) } }
            add("salePageList", JsonArray().apply {
                item.getAsJsonArray("salePageIds").mapNotNull { salePages[it.asInt] }.forEach { page ->
                    add(JsonObject().apply {
                        addProperty("SalePageId", page.get("salePageId").asLong)
                        addProperty("Title", page.get("title").asString)
                        addProperty("PicUrl", page.get("picUrl").asString)
                        addProperty("Price", page.get("price").asBigDecimal)
                        addProperty("SuggestPrice", page.get("suggestPrice").asBigDecimal)
                    })
                }
            })
        })
    }
}
