// Stand-in for the shop server: the product (sale) page's data (J27), its delivery and payment
// info (J28) and adding an item to the cart, which writes the shared cart store
// ("carts" = { owner: [ {salePageId, saleProductSKUId, qty} ] }, owner = memberId or "guest").
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun ShopServer.salePages(call: Call): List<JsonObject> =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?.getAsJsonArray("salePages")?.map { it.asJsonObject }.orEmpty()

/** A sale page's SKUs; a page without a "skus" list has one SKU with the page's id and stock. */
private fun skus(page: JsonObject): List<JsonObject> =
    page.getAsJsonArray("skus")?.map { it.asJsonObject } ?: listOf(JsonObject().apply {
        addProperty("saleProductSKUId", page["salePageId"].asInt)
        addProperty("name", "")
        addProperty("stock", page["stock"]?.asInt ?: 99)
    })

/** Sold out when no SKU has stock; closed pages keep their status. */
private fun status(page: JsonObject): String =
    page["status"]?.asString ?: if (skus(page).all { it["stock"].asInt <= 0 }) "SoldOut" else "Normal"

/** The shop's promotions running now, with whom each targets (every promotion counts all items). */
private fun ShopServer.runningPromotions(call: Call): JsonArray = JsonArray().apply {
    val now = System.currentTimeMillis()
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")?.getAsJsonArray("promotions")
        ?.map { it.asJsonObject }?.filter { it["start"].asLong <= now && now < it["end"].asLong }
        ?.forEach { p -> add(JsonObject().apply {
            add("promotionId", p["promotionId"])
            add("name", p["name"])
            addProperty("promotionEngineTargetMemberType", if (p["userScope"]?.asString == "CrmMemberTier") "MemberTier" else "AllMember")
            add("promotionTargetMemberTierList", JsonArray().apply {
                p.getAsJsonArray("memberTiers")?.forEach { tier -> add(JsonObject().apply { add("crmShopMemberCardName", tier) }) }
            })
        }) }
}

private fun wrapper(page: JsonObject) = JsonObject().apply {
    listOf("salePageId", "title", "price", "suggestPrice", "isRestricted", "hiddenCode", "payProfileTypeList", "payProfileTypes").forEach { key -> page[key]?.let { add(key, it) } }
    addProperty("statusDef", status(page))
    addProperty("stockQty", skus(page).sumOf { it["stock"].asInt })
    add("skuPropertySetList", JsonArray().apply {
        skus(page).forEach { sku -> add(JsonObject().apply {
            addProperty("SaleProductSKUId", sku["saleProductSKUId"].asInt)
            addProperty("PropertyNameSet", sku["name"].asString)
            addProperty("SellingQty", sku["stock"].asInt)
            addProperty("Price", (sku["price"] ?: page["price"]).asBigDecimal)
        }) }
    })
}

fun ShopServer.productRoutes() {
    // One sale page by id (normal pages) or by its hidden code (hidden pages).
    route("GET /webapi/SalePage/GetSalePageV2Info") { call ->
        val id = call.param("id")
        val page = salePages(call).firstOrNull { p ->
            p["salePageId"].asString == id || (p["hiddenCode"]?.asString?.let { it == call.param("code") } ?: false)
        } ?: return@route fail("API0002", "SalePage-01", 404)
        if (page["status"]?.asString == "NotStarted") return@route fail("API0002", "SalePage-05")
        ok(wrapper(page).apply { add("promotions", runningPromotions(call)) })
    }
    // The shop's delivery ways and pay ways, each list kept to the entries whose "id" is in
    // includeShippingTypeIds / includePaymentTypeIds (comma-separated) when that is given.
    route("GET /webapi/ShopPayShipping/Get") { call ->
        val shop = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
            ?: return@route fail("API0002", "no shop", 404)
        fun kept(key: String, ids: String?): JsonArray {
            val wanted = ids?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
            return JsonArray().apply {
                shop.getAsJsonArray(key)?.filter { wanted == null || it.asJsonObject["id"]?.asString in wanted }?.forEach { add(it) }
            }
        }
        ok(JsonObject().apply {
            add("shippingTypeList", kept("shippingTypes", call.param("includeShippingTypeIds")))
            add("payTypeList", kept("payTypes", call.param("includePaymentTypeIds")))
        })
    }
    // Adds qty of one SKU to the cart of the session's member (or the guest cart). A sold-out
    // SKU, an unknown SKU or more than its stock (counting what the cart holds) is refused.
    route("POST /webapi/ShoppingCart/InsertItem") { call ->
        val salePageId = call.param("salePageId")?.toIntOrNull() ?: return@route fail("API0002", "no salePageId")
        val skuId = call.param("saleProductSKUId")?.toIntOrNull() ?: return@route fail("API0002", "no saleProductSKUId")
        val qty = call.param("qty")?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        val page = salePages(call).firstOrNull { it["salePageId"].asInt == salePageId }
            ?: return@route fail("API0002", "SalePage-01", 404)
        val sku = skus(page).firstOrNull { it["saleProductSKUId"].asInt == skuId }
            ?: return@route fail("API0002", "unknown SKU $skuId")
        val owner = sessionMember(call)?.get("memberId")?.asString ?: "guest"
        val carts = store.getAsJsonObject("carts") ?: JsonObject().also { store.add("carts", it) }
        val items = carts.getAsJsonArray(owner) ?: JsonArray().also { carts.add(owner, it) }
        val line = items.map { it.asJsonObject }.firstOrNull { it["salePageId"].asInt == salePageId && it["saleProductSKUId"].asInt == skuId }
        val inCart = line?.get("qty")?.asInt ?: 0
        if (status(page) != "Normal" || sku["stock"].asInt < inCart + qty) return@route fail("API0003", "SoldOut")
        if (line != null) line.addProperty("qty", inCart + qty) else items.add(JsonObject().apply {
            addProperty("salePageId", salePageId)
            addProperty("saleProductSKUId", skuId)
            addProperty("qty", qty)
        })
        ok(com.google.gson.JsonPrimitive(items.sumOf { it.asJsonObject["qty"].asInt }))
    }
}
