// Stand-in for the shop server: the cart, computed from the shared cart store
// ("carts" = { owner: [ {salePageId, saleProductSKUId, qty} ] }, owner = memberId or "guest")
// with prices, titles and weights from the shop's sale pages, its shipping rule (cartShipping: fee, weight limit, area, delivery
// types) and its running price-reach promotions (those limited to regions only where the cart ships), its pay types' pay
// promotions and the member's e-coupons. The cart's choices (shipping, delivery and pay type, pay promotion, e-coupon, gifts)
// come from the cart the app posts to Calculate and Checkout.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

private fun ShopServer.cartShop(call: Call): JsonObject =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?: throw IllegalArgumentException("unknown shop ${call.param("shopId")}")

private fun ShopServer.cartItems(call: Call): JsonArray {
    val owner = sessionMember(call)?.get("memberId")?.asString ?: "guest"
    val carts = store.getAsJsonObject("carts") ?: JsonObject().also { store.add("carts", it) }
    return carts.getAsJsonArray(owner) ?: JsonArray().also { carts.add(owner, it) }
}

/**
 * The member's unused online e-coupons of a price off or free shipping that a cart of [salePageIds] worth [subTotal] can use: not past
 * its use end date, its minimum spend reached, and one of its sale pages in the cart when it names them.
 */
private fun ShopServer.usableCoupons(call: Call, salePageIds: List<Int>, subTotal: BigDecimal): List<JsonObject> =
    sessionMember(call)?.getAsJsonArray("coupons")?.map { it.asJsonObject }.orEmpty().filter { c ->
        c["isUsed"]?.asBoolean != true && c["isOnline"]?.asBoolean == true && c["discountTypeDef"]?.asString in setOf("Price", "FreeShipping") &&
            (c["useEndDate"]?.asLong ?: Long.MAX_VALUE) >= System.currentTimeMillis() &&
            (c["minSpend"]?.asBigDecimal ?: BigDecimal.ZERO) <= subTotal &&
            (c["salePageIds"]?.asJsonArray?.any { it.asInt in salePageIds } ?: true)
    }

/** The gifts a running promotion open to everyone gives a cart worth [subTotal]: those of the rules it reaches. */
private fun reachedGifts(promotion: JsonObject, subTotal: BigDecimal): List<String> =
    promotion.getAsJsonArray("rules").map { it.asJsonObject }.filter { it.has("gift") && subTotal >= it["threshold"].asBigDecimal }.map { it["gift"].asString }

/** The gifts the app chose in the cart it posted (selectedGiftList) that the cart reaches. */
private fun ShopServer.chosenGifts(call: Call, subTotal: BigDecimal): List<JsonObject> {
    val promotions = runningPromotions(call).associateBy { it["promotionId"].asLong }
    return call.json?.getAsJsonObject("shoppingCartData")?.getAsJsonArray("selectedGiftList")?.map { it.asJsonObject }.orEmpty()
        .filter { chosen -> promotions[chosen["promotionId"].asLong]?.let { chosen["gift"].asString in reachedGifts(it, subTotal) } == true }
}

/** A choice the app made in the cart it posted (shoppingCartData.[group].[field]), or null. */
private fun chosen(call: Call, group: String, field: String): String? =
    call.json?.getAsJsonObject("shoppingCartData")?.getAsJsonObject(group)?.get(field)?.takeIf { it.isJsonPrimitive }?.asString

/** The shipping types the shop offers: home delivery by its cartShipping rule, and store pickup when it has a pickup rule. */
private fun shippingTypes(shop: JsonObject): List<String> =
    listOf("Home") + if (shop.getAsJsonObject("cartShipping").has("pickup")) listOf("RetailStorePickup") else emptyList()

/** The shop's rule (fee, free-shipping line, weight limit) for a shipping type: cartShipping for home delivery, its pickup rule else. */
private fun shippingRule(shop: JsonObject, shippingType: String): JsonObject =
    shop.getAsJsonObject("cartShipping").let { if (shippingType == "Home") it else it.getAsJsonObject("pickup") }

/**
 * The cart as the client's ShoppingCartV4 reads it: lines, quantity, subtotal, discount, fee and total, for the
 * shipping type the app chose (home delivery when it chose none or one the shop does not offer) and its pay type.
 */
private fun ShopServer.computedCart(call: Call): JsonObject {
    val shop = cartShop(call)
    val shippingType = chosen(call, "selectedCheckoutShippingTypeGroup", "shippingProfileTypeDef")?.takeIf { it in shippingTypes(shop) } ?: "Home"
    val payType = chosen(call, "selectedCheckoutPayTypeGroup", "statisticsTypeDef")
    val pages = shop.getAsJsonArray("salePages").map { it.asJsonObject }.associateBy { it["salePageId"].asInt }
    val lines = cartItems(call).map { it.asJsonObject }.filter { pages.containsKey(it["salePageId"].asInt) }
    val subTotal = lines.sumOf { pages.getValue(it["salePageId"].asInt)["price"].asBigDecimal * BigDecimal(it["qty"].asInt) }
    // The best reward ("discount" off the subtotal, "shippingDiscount" off the fee) of the running promotions' rules the subtotal reaches.
    val reachedRules = runningPromotions(call).flatMap { p -> p.getAsJsonArray("rules").map { it.asJsonObject } }.filter { subTotal >= it["threshold"].asBigDecimal }
    fun best(reward: String) = reachedRules.filter { it.has(reward) }.maxOfOrNull { it[reward].asBigDecimal } ?: BigDecimal.ZERO
    val discount = best("discount")
    // The e-coupon the app chose, when the member holds it and the cart can use it.
    val coupon = usableCoupons(call, lines.map { it["salePageId"].asInt }, subTotal)
        .firstOrNull { it["memberCouponId"].asString == call.json?.getAsJsonObject("shoppingCartData")?.get("selectedECouponSlaveId")?.asString }
    val freeShippingCoupon = coupon?.get("discountTypeDef")?.asString == "FreeShipping"
    val couponDiscount = coupon?.takeUnless { freeShippingCoupon }?.get("discountPrice")?.asBigDecimal ?: BigDecimal.ZERO
    val shipping = shippingRule(shop, shippingType)
    val reached = lines.isNotEmpty() && subTotal >= shipping["freeOver"].asBigDecimal
    // The rule's delivery types (one at room temperature when it names none, at the rule's fee): the one the app chose, else the first.
    val deliveryTypes = shipping.getAsJsonArray("deliveryTypes")?.map { it.asJsonObject } ?: listOf(JsonObject().apply { addProperty("deliveryTypeId", 0); addProperty("temperatureTypeDef", "Normal") })
    val deliveryType = deliveryTypes.firstOrNull { it["deliveryTypeId"].asString == chosen(call, "selectedCheckoutShippingTypeGroup", "selectedDeliveryTypeId") } ?: deliveryTypes.first()
    fun feeOf(type: JsonObject) = if (lines.isEmpty() || reached || shipping["feeTypeDef"].asString == "Free") BigDecimal.ZERO else (type["fee"] ?: shipping["fee"]).asBigDecimal
    val fee = feeOf(deliveryType)
    // A promotion's shipping discount comes off the fee first; a free-shipping e-coupon takes the rest.
    val shippingDiscount = best("shippingDiscount").min(fee)
    val shippingCouponDiscount = if (freeShippingCoupon) fee - shippingDiscount else BigDecimal.ZERO
    // The chosen pay type's pay promotions; the one the app chose takes its rate off the subtotal.
    val payPromotions = shop.getAsJsonArray("payTypes")?.map { it.asJsonObject }.orEmpty().filter { it["typeDef"].asString == payType && it.has("promotionId") }
    val payPromotion = payPromotions.firstOrNull { it["promotionId"].asString == call.json?.getAsJsonObject("shoppingCartData")?.get("selectedDesignatePaymentPromotionId")?.asString }
    val payDiscount = payPromotion?.let { (subTotal * it["promotionRate"].asBigDecimal).setScale(0, RoundingMode.HALF_UP) } ?: BigDecimal.ZERO
    val weight = lines.sumOf { (pages.getValue(it["salePageId"].asInt)["weight"]?.asBigDecimal ?: BigDecimal.ZERO) * BigDecimal(it["qty"].asInt) }
    return JsonObject().apply {
        add("shoppingCartData", JsonObject().apply {
            addProperty("shopId", call.param("shopId")?.toIntOrNull() ?: 0)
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
                                addProperty("isSoldOut", skuStock(call, page["salePageId"].asInt, line["saleProductSKUId"].asInt) <= 0)
                            })
                        }
                    })
                })
            })
            addProperty("totalQty", lines.sumOf { it["qty"].asInt })
            addProperty("salePageCount", lines.sumOf { it["qty"].asInt })
            addProperty("subTotalPayment", subTotal)
            addProperty("subTotalPaymentDisplay", subTotal)
            addProperty("totalDiscount", (discount + couponDiscount + shippingDiscount + shippingCouponDiscount + payDiscount).negate())
            coupon?.let { addProperty("selectedECouponSlaveId", it["memberCouponId"].asLong) }
            add("selectedCheckoutShippingTypeGroup", JsonObject().apply {
                addProperty("shippingProfileTypeDef", shippingType)
                addProperty("totalFee", fee)
                addProperty("totalPromotionDiscount", shippingDiscount.negate())
                addProperty("shopShippingTypeId", shop.getAsJsonArray("shippingTypes").first { it.asJsonObject["typeDef"].asString == shippingType }.asJsonObject["id"].asInt)
                addProperty("isOverweight", shipping["maxWeight"]?.asBigDecimal?.let { weight > it } == true)
                add("deliveryTypeList", JsonArray().apply {
                    deliveryTypes.forEach { type ->
                        val selected = type === deliveryType
                        add(JsonObject().apply {
                            add("deliveryTypeId", type["deliveryTypeId"])
                            add("temperatureTypeDef", type["temperatureTypeDef"])
                            addProperty("isSelected", selected)
                            addProperty("feeTypeDef", shipping["feeTypeDef"].asString)
                            addProperty("isReachFreeFee", reached)
                            // The e-coupon frees the chosen type's fee only.
                            addProperty("shippingCouponDiscount", if (selected) shippingCouponDiscount.negate() else BigDecimal.ZERO)
                            if (selected && freeShippingCoupon) add("shippingCouponSlaveId", coupon!!["memberCouponId"])
                            addProperty("fee", feeOf(type))
                            addProperty("totalFee", feeOf(type))
                            if (!reached) addProperty("hint", "Spend \$${shipping["freeOver"].asInt} for free shipping")
                        })
                    }
                })
            })
            addProperty("totalFee", fee)
            addProperty("totalWeight", weight)
            add("selectedShippingArea", shop.getAsJsonObject("cartShipping")["area"])
            add("designatePaymentPromotionList", JsonArray().apply {
                payPromotions.forEach { p -> add(JsonObject().apply { add("promotionId", p["promotionId"]); add("title", p["promotionTitle"]) }) }
            })
            payPromotion?.let { addProperty("selectedDesignatePaymentPromotionId", it["promotionId"].asLong) }
            addProperty("designatePaymentPromotionDiscount", payDiscount.negate())
            addProperty("totalPayment", subTotal - discount - couponDiscount + fee - shippingDiscount - shippingCouponDiscount - payDiscount)
            add("selectedGiftList", JsonArray().apply { chosenGifts(call, subTotal).forEach { add(it) } })
            if (payType != null) add("selectedCheckoutPayTypeGroup", JsonObject().apply { addProperty("statisticsTypeDef", payType) })
        })
    }
}

/** The stock of a SKU: a page's "skus" entry, or the page's own stock (99 when it gives none). */
private fun ShopServer.skuStock(call: Call, salePageId: Int, skuId: Int): Int {
    val page = cartShop(call).getAsJsonArray("salePages").map { it.asJsonObject }.first { it["salePageId"].asInt == salePageId }
    return page.getAsJsonArray("skus")?.map { it.asJsonObject }?.firstOrNull { it["saleProductSKUId"].asInt == skuId }?.get("stock")?.asInt
        ?: page["stock"]?.asInt ?: 99
}

fun ShopServer.cartRoutes() {
    cartPickupRoutes()
    cartCheckoutRoutes()
    shippingWeightRoutes()
    cartEntryRoutes()
    route("GET /webapi/ShoppingCart/GetShoppingCart") { call -> ok(computedCart(call)) }
    // The e-coupons the member can use on the cart.
    route("GET /webapi/ShoppingCart/GetECouponList") { call ->
        val cart = computedCart(call).getAsJsonObject("shoppingCartData")
        val ids = cart.getAsJsonArray("salePageGroupList")[0].asJsonObject.getAsJsonArray("salePageList").map { it.asJsonObject["salePageId"].asInt }
        ok(JsonArray().apply {
            usableCoupons(call, ids, cart["subTotalPayment"].asBigDecimal).forEach { c ->
                add(JsonObject().apply {
                    add("eCouponSlaveId", c["memberCouponId"])
                    add("name", c["name"])
                    // A free-shipping coupon is worth what it takes off: the fee left after the promotion's shipping discount.
                    addProperty("discountPrice", c["discountPrice"]?.asBigDecimal
                        ?: cart["totalFee"].asBigDecimal + cart.getAsJsonObject("selectedCheckoutShippingTypeGroup")["totalPromotionDiscount"].asBigDecimal)
                })
            }
        })
    }
    // The e-coupon check before checkout: the member's coupons past their use end date are dropped.
    route("POST /webapi/ECoupon/CheckECoupon") { call ->
        val coupons = sessionMember(call)?.getAsJsonArray("coupons")
        coupons?.filter { (it.asJsonObject["useEndDate"]?.asLong ?: Long.MAX_VALUE) < System.currentTimeMillis() }?.forEach { coupons.remove(it) }
        ok(JsonObject())
    }
    // The cart recomputed for the choices in the cart the app posts.
    route("POST /webapi/ShoppingCart/Calculate") { call -> ok(computedCart(call)) }
    // Sets a line's quantity within the SKU's stock; zero or less removes the line. Answers the recomputed cart.
    route("POST /webapi/ShoppingCart/UpdateQty") { call ->
        val salePageId = call.param("salePageId")?.toIntOrNull() ?: return@route fail("API0002", "no salePageId")
        val skuId = call.param("saleProductSKUId")?.toIntOrNull() ?: return@route fail("API0002", "no saleProductSKUId")
        val qty = call.param("qty")?.toIntOrNull() ?: return@route fail("API0002", "no qty")
        val items = cartItems(call)
        val line = items.map { it.asJsonObject }.firstOrNull { it["salePageId"].asInt == salePageId && it["saleProductSKUId"].asInt == skuId }
            ?: return@route fail("API0002", "not in cart")
        val stock = skuStock(call, salePageId, skuId)
        if (qty > stock) return@route fail("API0003", "Only $stock left")
        if (qty <= 0) items.remove(line) else line.addProperty("qty", qty)
        ok(computedCart(call))
    }
}

/** The pickup locations of the checkout's store list: a page of the shop's stores, from startIndex, maxCount long. */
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

/**
 * The name of the area the cart ships to: the shop's cart area, unless the request names another (the promotion request's
 * shippingAreaId, the posted cart's selectedShippingArea), which the shop does not ship to.
 */
private fun ShopServer.cartRegion(call: Call): String? {
    val area = cartShop(call).getAsJsonObject("cartShipping").getAsJsonObject("area")
    val asked = call.json?.let { it["shippingAreaId"] ?: it.getAsJsonObject("shoppingCartData")?.get("selectedShippingArea")?.takeIf { a -> a.isJsonObject }?.asJsonObject?.get("id") }
    return area["name"].asString.takeIf { asked == null || asked.asLong == area["id"].asLong }
}

/** The running "spend X" promotions open to everyone in the cart's region (targetRegionList, when one is set), with the reward of each rule. */
private fun ShopServer.runningPromotions(call: Call) = System.currentTimeMillis().let { now ->
    val region = cartRegion(call)
    cartShop(call).getAsJsonArray("promotions")?.map { it.asJsonObject }.orEmpty()
        .filter { it["userScope"].asString == "All" && it["start"].asLong <= now && now < it["end"].asLong }
        .filter { p -> p["targetRegionList"]?.asJsonArray?.any { it.asString == region } ?: true }
}

/** Promotion hints and checkout of the cart. */
private fun ShopServer.cartCheckoutRoutes() {
    // The promotions the request's lines reach, and those they do not reach yet with how much is missing.
    // Prices come from the shop's sale pages, not from the request.
    route("POST /webapi/ShoppingCart/GetShoppingCartPromotion") { call ->
        val pages = cartShop(call).getAsJsonArray("salePages").map { it.asJsonObject }.associateBy { it["salePageId"].asLong }
        val subTotal = call.json?.getAsJsonArray("salePageList")?.map { it.asJsonObject }.orEmpty()
            .mapNotNull { line -> pages[line["salePageId"].asLong]?.let { it["price"].asBigDecimal * BigDecimal(line["qty"].asInt) } }
            .fold(BigDecimal.ZERO, BigDecimal::add)
        val reached = JsonArray()
        val unreached = JsonArray()
        runningPromotions(call).forEach { p ->
            val threshold = p.getAsJsonArray("rules").minOf { it.asJsonObject["threshold"].asBigDecimal }
            val hint = if (subTotal >= threshold) "" else "Spend \$${threshold - subTotal} more for: ${p["name"].asString}"
            (if (hint.isEmpty()) reached else unreached).add(JsonObject().apply {
                addProperty("promotionId", p["promotionId"].asLong)
                addProperty("title", p["name"].asString)
                addProperty("hint", hint)
                add("gifts", JsonArray().apply { reachedGifts(p, subTotal).forEach { add(it) } })
            })
        }
        ok(JsonObject().apply { add("reachedPromotionList", reached); add("unreachedPromotionList", unreached) })
    }
    // Places the member's order from the cart the server holds (its computed total) with the shipping and pay type
    // chosen in the cart the app posts, and empties the cart.
    route("POST /webapi/ShoppingCart/Checkout") { call ->
        val member = sessionMember(call) ?: return@route fail("API0003", "not logged in")
        val cart = computedCart(call).getAsJsonObject("shoppingCartData")
        if (cart["totalQty"].asInt == 0) return@route fail("API0002", "The cart is empty")
        val payType = cart.getAsJsonObject("selectedCheckoutPayTypeGroup")?.get("statisticsTypeDef")?.asString
        if (cartShop(call).getAsJsonArray("payTypes")?.none { it.asJsonObject["typeDef"].asString == payType } != false) {
            return@route fail("API0002", "Please choose a pay type")
        }
        if (cart.getAsJsonObject("selectedCheckoutShippingTypeGroup")["isOverweight"].asBoolean) {
            return@route fail("API0002", "The cart is too heavy for this shipping type")
        }
        val orders = store.getAsJsonArray("orders") ?: JsonArray().also { store.add("orders", it) }
        val code = "TG${1000 + orders.size()}"
        orders.add(JsonObject().apply {
            addProperty("tradesOrderCode", code)
            addProperty("memberId", member["memberId"].asString)
            addProperty("totalPayment", cart["totalPayment"].asBigDecimal)
            addProperty("payType", payType)
            add("gifts", cart["selectedGiftList"])
            add("shippingProfileTypeDef", cart.getAsJsonObject("selectedCheckoutShippingTypeGroup")["shippingProfileTypeDef"])
            add("salePageList", cart.getAsJsonArray("salePageGroupList")[0].asJsonObject["salePageList"])
        })
        cart["selectedECouponSlaveId"]?.let { id ->
            sessionMember(call)?.getAsJsonArray("coupons")?.map { it.asJsonObject }?.firstOrNull { it["memberCouponId"] == id }?.addProperty("isUsed", true)
        }
        cartItems(call).let { items -> while (items.size() > 0) items.remove(0) }
        Reply(200, JsonObject().apply { addProperty("ReturnCode", "API0001"); addProperty("Message", code) })
    }
}

/** The weight limit of a shipping type of the shop's (shopShippingTypeId), as a page. */
private fun ShopServer.shippingWeightRoutes() {
    route("GET /v2/ShippingArea/ShopShippingWeightProfile") { call ->
        val shop = cartShop(call)
        val type = shop.getAsJsonArray("shippingTypes").map { it.asJsonObject }.firstOrNull { it["id"].asString == call.param("shopShippingTypeId") }
            ?: return@route html(404, "<p>Unknown shipping type</p>")
        html(200, "<h1>${type["title"].asString}</h1><p>Up to ${shippingRule(shop, type["typeDef"].asString)["maxWeight"]?.asString ?: "any"} kg</p>")
    }
}

/** What the cart screen checks on entry: phantom member, registration rules, send-to-cart, checkout settings. */
private fun ShopServer.cartEntryRoutes() {
    // A member marked "isPhantom" in the store must be logged out.
    route("GET /webapi/ShoppingCart/CheckIsPhantomMember") { call ->
        ok(JsonObject().apply { addProperty("isPhantomMember", sessionMember(call)?.get("isPhantom")?.asBoolean == true) })
    }
    // The shop's must-fill profile fields ("registrationSetting") that the member's record leaves empty.
    route("GET /webapi/ShoppingCart/GetRegistrationSetting") { call ->
        val member = sessionMember(call) ?: return@route fail("API0003", "not logged in")
        val setting = cartShop(call).getAsJsonObject("registrationSetting") ?: JsonObject()
        val missing = setting.getAsJsonArray("mustFillProfileFields")?.map { it.asString }.orEmpty()
            .filter { member[it]?.takeIf { v -> v.isJsonPrimitive }?.asString.isNullOrEmpty() }
        ok(JsonObject().apply {
            add("registrationSettingEntity", JsonObject().apply { addProperty("isEnabled", setting["isEnabled"]?.asBoolean == true) })
            add("missingMustFillProfileFields", JsonArray().apply { missing.forEach { add(it) } })
            addProperty("isShoppingCartPopupEnabled", setting["isShoppingCartPopupEnabled"]?.asBoolean == true)
        })
    }
    // Adds the lines of a shop's send-to-cart code ("sendToCartCodes") to the caller's cart.
    route("POST /webapi/ShoppingCart/SendToCart") { call ->
        val lines = cartShop(call).getAsJsonObject("sendToCartCodes")?.getAsJsonArray(call.param("code") ?: "")
            ?: return@route fail("API0002", "This cart link is no longer valid")
        val items = cartItems(call)
        lines.map { it.asJsonObject }.forEach { add ->
            val line = items.map { it.asJsonObject }.firstOrNull { it["salePageId"] == add["salePageId"] && it["saleProductSKUId"] == add["saleProductSKUId"] }
            if (line != null) line.addProperty("qty", line["qty"].asInt + add["qty"].asInt) else items.add(add.deepCopy())
        }
        ok(JsonObject())
    }
    // The pay types the shop takes (with their titles) and the shipping types of its cart.
    route("GET /webapi/ShoppingCart/GetCheckoutSetting") { call ->
        val shop = cartShop(call)
        ok(JsonObject().apply {
            add("payTypeList", JsonArray().apply { shop.getAsJsonArray("payTypes")?.forEach { add(it.asJsonObject["typeDef"]) } })
            add("payTypeTitles", JsonObject().apply { shop.getAsJsonArray("payTypes")?.forEach { add(it.asJsonObject["typeDef"].asString, it.asJsonObject["title"]) } })
            add("shippingTypeList", JsonArray().apply { shippingTypes(shop).forEach { add(it) } })
        })
    }
}
