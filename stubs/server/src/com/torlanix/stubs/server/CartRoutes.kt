// Stand-in for the shop server: the cart (J33-J35), computed from the shared cart store
// ("carts" = { owner: [ {salePageId, saleProductSKUId, qty} ] }, owner = memberId or "guest")
// with prices and titles from the shop's sale pages, its shipping rule (cartShipping) and its
// running price-reach promotions.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

private fun ShopServer.cartShop(call: Call): JsonObject =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?: throw IllegalArgumentException("unknown shop ${call.param("shopId")}")

private fun ShopServer.cartItems(call: Call): JsonArray {
    val owner = sessionMember(call)?.get("memberId")?.asString ?: "guest"
    val carts = store.getAsJsonObject("carts") ?: JsonObject().also { store.add("carts", it) }
    return carts.getAsJsonArray(owner) ?: JsonArray().also { carts.add(owner, it) }
}

/** The cart as the client's ShoppingCartV4 reads it: lines, quantity, subtotal, discount, fee and total. */
private fun ShopServer.computedCart(call: Call): JsonObject {
    val shop = cartShop(call)
    val pages = shop.getAsJsonArray("salePages").map { it.asJsonObject }.associateBy { it["salePageId"].asInt }
    val lines = cartItems(call).map { it.asJsonObject }.filter { pages.containsKey(it["salePageId"].asInt) }
    val subTotal = lines.sumOf { pages.getValue(it["salePageId"].asInt)["price"].asBigDecimal * BigDecimal(it["qty"].asInt) }
    val now = System.currentTimeMillis()
    // The best running "spend X, save Y" promotion open to everyone whose threshold the subtotal reaches.
    val discount = shop.getAsJsonArray("promotions")?.map { it.asJsonObject }.orEmpty()
        .filter { it["userScope"].asString == "All" && it["start"].asLong <= now && now < it["end"].asLong }
        .flatMap { p -> p.getAsJsonArray("rules").map { it.asJsonObject } }
        .filter { it.has("discount") && subTotal >= it["threshold"].asBigDecimal }
        .maxOfOrNull { it["discount"].asBigDecimal } ?: BigDecimal.ZERO
    val shipping = shop.getAsJsonObject("cartShipping")
    val reached = lines.isNotEmpty() && subTotal >= shipping["freeOver"].asBigDecimal
    val fee = if (lines.isEmpty() || reached || shipping["feeTypeDef"].asString == "Free") BigDecimal.ZERO else shipping["fee"].asBigDecimal
    return JsonObject().apply {
        add("shoppingCartData", JsonObject().apply {
            add("salePageGroupList", JsonArray().apply {
                add(JsonObject().apply {
                    add("salePageList", JsonArray().apply {
                        lines.forEach { line ->
                            val page = pages.getValue(line["salePageId"].asInt)
                            add(JsonObject().apply {
                                addProperty("salePageId", page["salePageId"].asInt)
                                addProperty("saleProductSKUId", line["saleProductSKUId"].asInt)
                                addProperty("title", page["title"].asString)
                                addProperty("price", page["price"].asBigDecimal)
                                addProperty("qty", line["qty"].asInt)
                            })
                        }
                    })
                })
            })
            addProperty("totalQty", lines.sumOf { it["qty"].asInt })
            addProperty("salePageCount", lines.size)
            addProperty("subTotalPayment", subTotal)
            addProperty("subTotalPaymentDisplay", subTotal)
            addProperty("totalDiscount", discount.negate())
            add("selectedCheckoutShippingTypeGroup", JsonObject().apply {
                addProperty("shippingProfileTypeDef", "Home")
                addProperty("totalFee", fee)
                addProperty("totalPromotionDiscount", 0)
                add("deliveryTypeList", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("temperatureTypeDef", "Normal")
                        addProperty("isSelected", true)
                        addProperty("feeTypeDef", shipping["feeTypeDef"].asString)
                        addProperty("isReachFreeFee", reached)
                        addProperty("shippingCouponDiscount", 0)
                        addProperty("fee", fee)
                        addProperty("totalFee", fee)
                        if (!reached) addProperty("hint", "Spend \$${shipping["freeOver"].asInt} for free shipping")
                    })
                })
            })
            addProperty("totalFee", fee)
            addProperty("totalPayment", subTotal - discount + fee)
        })
    }
}

fun ShopServer.cartRoutes() {
    cartPickupRoutes()
    route("GET /webapi/ShoppingCart/GetShoppingCart") { call -> ok(computedCart(call)) }
    // Sets a line's quantity; zero or less removes the line. Answers the recomputed cart.
    route("POST /webapi/ShoppingCart/UpdateQty") { call ->
        val salePageId = call.param("salePageId")?.toIntOrNull() ?: return@route fail("API0002", "no salePageId")
        val skuId = call.param("saleProductSKUId")?.toIntOrNull() ?: return@route fail("API0002", "no saleProductSKUId")
        val qty = call.param("qty")?.toIntOrNull() ?: return@route fail("API0002", "no qty")
        val items = cartItems(call)
        val line = items.map { it.asJsonObject }.firstOrNull { it["salePageId"].asInt == salePageId && it["saleProductSKUId"].asInt == skuId }
            ?: return@route fail("API0002", "not in cart")
        if (qty <= 0) items.remove(line) else line.addProperty("qty", qty)
        ok(computedCart(call))
    }
}

/** The pickup locations of the checkout's store list (J35): a page of the shop's stores, from startIndex, maxCount long. */
private fun ShopServer.cartPickupRoutes() {
    route("GET /webapi/ShoppingCart/GetLocationListForPickup") { call ->
        val start = call.param("startIndex")?.toIntOrNull() ?: 0
        val count = call.param("maxCount")?.toIntOrNull() ?: 50
        val stores = cartShop(call).getAsJsonArray("stores")?.map { it.asJsonObject }.orEmpty()
        ok(JsonObject().apply {
            addProperty("totalCount", stores.size)
            add("locationLists", JsonArray().apply {
                stores.drop(start).take(count).forEach { s ->
                    add(JsonObject().apply {
                        addProperty("locationId", s["id"].asInt)
                        addProperty("name", s["name"].asString)
                        addProperty("address", s["address"].asString)
                        addProperty("tel", "${s["telPrepend"].asString}-${s["tel"].asString}")
                        addProperty("normalTime", s["normalTime"].asString)
                    })
                }
            })
        })
    }
}
