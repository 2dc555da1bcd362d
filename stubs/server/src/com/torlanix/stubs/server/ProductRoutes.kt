// Stand-in for the shop server: the product (sale) page's data with its recommendation
// blocks, extra blocks (hot list, regular order), size chart, buyers' list (from the orders), bundle page and the members'
// back-in-stock alerts, its delivery and payment info and adding an item to the cart, which writes the shared cart store
// ("carts" = { owner: [ {salePageId, saleProductSKUId, qty} ] }, owner = memberId or "guest").
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun ShopServer.salePages(call: Call): List<JsonObject> =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?.getAsJsonArray("salePages")?.map { it.asJsonObject }.orEmpty()

private fun ShopServer.salePagesOfAllShops(): List<JsonObject> =
    store.getAsJsonObject("shops").entrySet().flatMap { (_, shop) -> shop.asJsonObject.getAsJsonArray("salePages")?.map { it.asJsonObject }.orEmpty() }

/** A sale page's SKUs; a page without a "skus" list has one SKU with the page's id and stock. */
private fun skus(page: JsonObject): List<JsonObject> =
    page.getAsJsonArray("skus")?.map { it.asJsonObject } ?: listOf(JsonObject().apply {
        addProperty("saleProductSKUId", page["salePageId"].asInt)
        addProperty("name", "")
        addProperty("stock", page["stock"]?.asInt ?: 99)
    })

/** No SKU of the page has stock (the flag product cards read as isSoldOut). */
fun isSoldOut(page: JsonObject): Boolean = skus(page).all { it["stock"].asInt <= 0 }

/** Not started before its selling start time, then sold out when no SKU has stock; closed pages keep their status. */
private fun status(page: JsonObject): String = page["status"]?.asString ?: when {
    (page.getAsJsonObject("sellingStartDateTime")?.get("Timestamp")?.asLong ?: 0L) > System.currentTimeMillis() -> "NoStart"
    isSoldOut(page) -> "SoldOut"
    else -> "Normal"
}

/** The shop's promotions running now, with whom each targets (a tier list, or a member collection and to whom it shows; every promotion counts all items). */
private fun ShopServer.runningPromotions(call: Call): JsonArray = JsonArray().apply {
    val now = System.currentTimeMillis()
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")?.getAsJsonArray("promotions")
        ?.map { it.asJsonObject }?.filter { it["start"].asLong <= now && now < it["end"].asLong }
        ?.forEach { p -> add(JsonObject().apply {
            add("promotionId", p["promotionId"])
            add("name", p["name"])
            addProperty("promotionEngineTargetMemberType", when (p["userScope"]?.asString) { "CrmMemberTier" -> "MemberTier"; "MemberCollection" -> "MemberCollection"; else -> "AllMember" })
            add("promotionEngineMemberCollectionId", p["memberCollectionId"])
            add("displaySetting", p["displaySetting"])
            add("promotionTargetMemberTierList", JsonArray().apply {
                p.getAsJsonArray("memberTiers")?.forEach { tier -> add(JsonObject().apply { add("crmShopMemberCardName", tier) }) }
            })
        }) }
}

/** The store's own keys of a page, which the answer gives in the API's form below (or not at all). */
private val storeOnlyKeys = setOf("picUrl", "weight", "categoryIds", "soldQty", "skus", "stock", "status", "description", "spec", "specChart", "isHidden",
    "regularSalePageSetting")

/** A sale page as GetSalePageV2Info answers it: the fields the store holds for it, with its status, pictures, stock and SKUs. */
private fun wrapper(page: JsonObject) = JsonObject().apply {
    page.entrySet().filter { it.key !in storeOnlyKeys }.forEach { (key, value) -> add(key, value) }
    addProperty("statusDef", status(page))
    // The page's picture (scheme-less, as picUrl is kept), when it has one.
    page["picUrl"]?.asString?.takeIf { it.isNotEmpty() }?.let { url ->
        val images = JsonArray().apply { add(JsonObject().apply { addProperty("PicUrl", url); addProperty("Type", "SalePage") }) }
        add("imageList", images)
        add("mainImageList", images)
    }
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

/**
 * The data of Android_salePage_extra: the shop's hot sale pages (this week's best sellers other than the page, most sold
 * first) and the page's regular order setting ("regularSalePageSetting" in the store, null without one).
 */
fun ShopServer.salePageExtra(variables: JsonObject): JsonObject {
    val pages = store.getAsJsonObject("shops").getAsJsonObject(variables["shopId"]?.asString ?: "")
        ?.getAsJsonArray("salePages")?.map { it.asJsonObject }.orEmpty()
    val page = pages.firstOrNull { it["salePageId"].asString == variables["salePageId"]?.asString }
    val weekly = { p: JsonObject -> p.getAsJsonObject("soldQty")?.get("weekly")?.asInt ?: 0 }
    val hot = pages.filter { it !== page && it["isHidden"]?.asBoolean != true && weekly(it) > 0 }.sortedByDescending(weekly)
    return JsonObject().apply {
        add("salePageExtra", page?.let {
            JsonObject().apply {
                add("hotSaleList", JsonObject().apply {
                    add("data", JsonArray().apply {
                        hot.forEach { p -> add(JsonObject().apply { listOf("salePageId", "title", "picUrl", "price", "suggestPrice").forEach { add(it, p[it]) } }) }
                    })
                })
                add("regularSalePageSetting", page["regularSalePageSetting"])
            }
        })
    }
}

fun ShopServer.productRoutes() {
    // One sale page by id (normal pages) or by its hidden code (hidden pages).
    route("GET /webapi/SalePage/GetSalePageV2Info") { call ->
        val id = call.param("id")
        val page = salePages(call).firstOrNull { p ->
            p["salePageId"].asString == id || (p["hiddenCode"]?.asString?.let { it == call.param("code") } ?: false)
        } ?: return@route fail("API0002", "SalePage-01", 404)
        if (page["status"]?.asString == "NotStarted") return@route fail("API0002", "SalePage-05")
        ok(wrapper(page).apply {
            add("promotions", runningPromotions(call))
            // The second screen's texts: the HTML description and the spec.
            add("additionalInfo", JsonObject().apply {
                add("description", JsonObject().apply { addProperty("content", page["description"]?.asString.orEmpty()) })
                add("spec", JsonObject().apply { addProperty("content", page["spec"]?.asString.orEmpty()) })
            })
        })
    }
    // The SKU ids of a sale page with a back-in-stock alert of the member (the session's member only).
    route("GET /webapi/BackInStockAlert/SkuIds") { call ->
        val member = sessionMember(call)?.takeIf { it["memberCode"]?.asString == call.param("memberCode") }
            ?: return@route fail("API0002", "not logged in", 401)
        val ids = store.getAsJsonObject("backInStockAlerts")?.getAsJsonObject(member["memberCode"].asString)
            ?.getAsJsonArray(call.param("salePageId").orEmpty()) ?: JsonArray()
        ok(ids)
    }
    // Turns the session member's alert for a SKU of a sale page on or off
    // ("backInStockAlerts" = { memberCode: { salePageId: [skuId] } }).
    route("POST /webapi/BackInStockAlert/Set") { call ->
        val memberCode = sessionMember(call)?.get("memberCode")?.asString ?: return@route fail("API0002", "not logged in", 401)
        val salePageId = call.param("salePageId") ?: return@route fail("API0002", "no salePageId")
        val skuId = call.param("skuId") ?: return@route fail("API0002", "no skuId")
        val page = salePages(call).firstOrNull { it["salePageId"].asString == salePageId } ?: return@route fail("API0002", "SalePage-01", 404)
        if (skus(page).none { it["saleProductSKUId"].asString == skuId }) return@route fail("API0002", "unknown SKU $skuId")
        val alerts = store.getAsJsonObject("backInStockAlerts") ?: JsonObject().also { store.add("backInStockAlerts", it) }
        val member = alerts.getAsJsonObject(memberCode) ?: JsonObject().also { alerts.add(memberCode, it) }
        val ids = member.getAsJsonArray(salePageId) ?: JsonArray().also { member.add(salePageId, it) }
        ids.remove(com.google.gson.JsonPrimitive(skuId))
        if (call.param("isOn") == "true") ids.add(skuId)
        ok(ids)
    }
    // Recommendation A (the shop's other pages sharing a category with the sale page) or B (the
    // shop's best sellers this week), at most count of them.
    route("GET /webapi/SalePage/Recommend") { call ->
        val id = call.param("salePageId")?.toIntOrNull() ?: return@route fail("API0002", "no salePageId")
        val all = salePages(call)
        val page = all.firstOrNull { it["salePageId"].asInt == id } ?: return@route fail("API0002", "SalePage-01", 404)
        val categories = page.getAsJsonArray("categoryIds")?.map { it.asInt }.orEmpty()
        val weekly = { p: JsonObject -> p.getAsJsonObject("soldQty")?.get("weekly")?.asInt ?: 0 }
        val others = all.filter { it["salePageId"].asInt != id && it["isHidden"]?.asBoolean != true }
        val picked = if (call.param("position") == "A") {
            others.filter { p -> p.getAsJsonArray("categoryIds")?.any { it.asInt in categories } == true }
        } else {
            others.filter { weekly(it) > 0 }.sortedByDescending(weekly)
        }.take(call.param("count")?.toIntOrNull() ?: 10)
        ok(JsonObject().apply {
            addProperty("Title", if (call.param("position") == "A") "You may also like" else "Best sellers")
            add("SalePageList", JsonArray().apply {
                picked.forEach { p -> add(JsonObject().apply {
                    listOf("salePageId", "title", "picUrl", "price", "suggestPrice").forEach { add(it, p[it]) }
                    addProperty("isSoldOut", isSoldOut(p))
                }) }
            })
        })
    }
    // A sale page's size chart ("specChart" = {chartId, title, type}), with the path of its web page.
    route("GET /webapi/SalePage/SpecChart") { call ->
        val page = salePages(call).firstOrNull { it["salePageId"].asString == call.param("salePageId") }
            ?: return@route fail("API0002", "SalePage-01", 404)
        val chart = page.getAsJsonObject("specChart") ?: return@route fail("API0002", "no spec chart")
        ok(JsonObject().apply {
            add("Title", chart["title"])
            add("ChartId", chart["chartId"])
            add("ChartType", chart["type"])
            addProperty("Url", "/specchart/${chart["chartId"].asString}")
        })
    }
    // The web page of a size chart (/specchart/<chartId>): its title and its rows as a table.
    route("GET /specchart/*") { call ->
        val chartId = call.path.substringAfterLast('/')
        val chart = salePagesOfAllShops().mapNotNull { it.getAsJsonObject("specChart") }.firstOrNull { it["chartId"].asString == chartId }
            ?: return@route html(404, "<html><body>No size chart $chartId</body></html>")
        val rows = chart.getAsJsonArray("rows")?.joinToString("") { row ->
            "<tr>" + row.asJsonArray.joinToString("") { "<td>${it.asString}</td>" } + "</tr>"
        }.orEmpty()
        html(200, "<html><body><h1>${chart["title"].asString}</h1><table>$rows</table></body></html>")
    }
    // A sale page's "Who bought this" page (/v2/salepage/tradesorderlist/<id>): the orders holding it, newest first,
    // each with its buyer (first name, last name's initial) and the quantity bought.
    route("GET /v2/salepage/tradesorderlist/*") { call ->
        val id = call.path.substringAfterLast('/')
        val page = salePages(call).firstOrNull { it["salePageId"].asString == id }
            ?: return@route html(404, "<html><body>No sale page $id</body></html>")
        val rows = store.getAsJsonArray("orders")?.map { it.asJsonObject }.orEmpty().reversed().mapNotNull { order ->
            val qty = order.getAsJsonArray("salePageList")?.map { it.asJsonObject }.orEmpty()
                .filter { it["salePageId"].asString == id }.sumOf { it["qty"].asInt }
            val buyer = store.getAsJsonObject("members").getAsJsonObject(order["memberId"].asString)
            val name = "${buyer?.get("firstName")?.asString.orEmpty()} ${buyer?.get("lastName")?.asString.orEmpty().take(1)}."
            "<tr><td>$name</td><td>$qty</td></tr>".takeIf { qty > 0 }
        }.joinToString("")
        html(200, "<html><body><h1>Who bought ${page["title"].asString}</h1><table>$rows</table></body></html>")
    }
    // A bundle sale page's web page (/ref/<shopId>/salepagebundle/<id>, a page the store marks isSalePageBundle): its title.
    store.getAsJsonObject("shops").keySet().forEach { shopId ->
        route("GET /ref/$shopId/salepagebundle/*") { call ->
            val id = call.path.substringAfterLast('/')
            val page = store.getAsJsonObject("shops").getAsJsonObject(shopId).getAsJsonArray("salePages")?.map { it.asJsonObject }
                ?.firstOrNull { it["salePageId"].asString == id && it["isSalePageBundle"]?.asBoolean == true }
                ?: return@route html(404, "<html><body>No bundle $id</body></html>")
            html(200, "<html><body><h1>${page["title"].asString}</h1></body></html>")
        }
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
    // Adds qty of one SKU to the cart of the session's member (or the guest cart). A page not on sale yet, a closed or
    // unlisted page, a sold-out SKU, an unknown SKU or more than its stock (counting what the cart holds) is refused.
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
        if (status(page) == "NoStart") return@route fail("API0003", "Sorry, this item is not on sale yet")
        if (status(page) in listOf("IsClosed", "UnListing")) return@route fail("API0003", "This product is no longer available.")
        if (status(page) != "Normal" || sku["stock"].asInt < inCart + qty) return@route fail("API0003", "Sorry, this item is sold out")
        if (line != null) line.addProperty("qty", inCart + qty) else items.add(JsonObject().apply {
            addProperty("salePageId", salePageId)
            addProperty("saleProductSKUId", skuId)
            addProperty("qty", qty)
        })
        ok(com.google.gson.JsonPrimitive(items.sumOf { it.asJsonObject["qty"].asInt }))
    }
}
