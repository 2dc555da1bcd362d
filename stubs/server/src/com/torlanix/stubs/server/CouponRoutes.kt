// Stand-in for the shop server: coupons. A member collects a coupon once, exchanging
// one for loyalty points deducts them (a negative transaction), and a store coupon is redeemed once.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

private fun ShopServer.couponShop(call: Call): JsonObject =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?: throw IllegalArgumentException("unknown shop ${call.param("shopId")}")

private fun ShopServer.shopCoupons(call: Call, type: String): List<JsonObject> =
    couponShop(call).getAsJsonArray("coupons").map { it.asJsonObject }.filter { it.get("type").asString == type }

/** The member's collected coupons (created on first use). */
private fun memberCoupons(member: JsonObject): JsonArray =
    member.getAsJsonArray("coupons") ?: JsonArray().also { member.add("coupons", it) }

private fun ShopServer.points(member: JsonObject): BigDecimal =
    member.getAsJsonObject("loyaltyPoint")?.getAsJsonArray("transactions")?.sumOf { it.asJsonObject.get("Points").asBigDecimal }
        ?: BigDecimal.ZERO

/** Gives [member] the coupon [coupon]; its serial and member coupon id number the member's coupons. */
private fun collect(member: JsonObject, coupon: JsonObject): JsonObject {
    val mine = memberCoupons(member)
    val id = member.get("memberId").asLong * 1000 + mine.size() + 1
    return coupon.deepCopy().apply {
        addProperty("memberCouponId", id)
        addProperty("couponSn", "SN$id")
        addProperty("isUsed", false)
    }.also { mine.add(it) }
}

fun ShopServer.couponRoutes() {
    fun withMember(handler: (Call, JsonObject) -> Reply): (Call) -> Reply =
        { call -> sessionMember(call)?.let { handler(call, it) } ?: fail("API0003", "not logged in") }
    fun list(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }
    fun findCoupon(call: Call, type: String) = shopCoupons(call, type).firstOrNull { it.get("id").asString == call.param("couponId") }

    route("GET /webapi/ECoupon/PointExchangeList") { call -> ok(list(shopCoupons(call, "point"))) }
    route("GET /webapi/ECoupon/StoreList") { call -> ok(list(shopCoupons(call, "store"))) }
    route("GET /webapi/ECoupon/MemberCoupons", withMember { _, member -> ok(memberCoupons(member)) })

    // Exchange for points: refused when the member's balance is below the coupon's cost.
    route("POST /webapi/ECoupon/ExchangeByPoint", withMember { call, member ->
        val coupon = findCoupon(call, "point") ?: return@withMember fail("API0002", "no such coupon")
        val cost = coupon.get("pointCost").asBigDecimal
        if (points(member) < cost) return@withMember fail("API0004", "Not enough points")
        member.getAsJsonObject("loyaltyPoint").getAsJsonArray("transactions").add(JsonObject().apply {
            addProperty("Code", "E${coupon.get("id").asString}-${memberCoupons(member).size() + 1}")
            addProperty("Date", System.currentTimeMillis())
            addProperty("Points", cost.negate())
            addProperty("OccurType", "ECouponExchange")
            addProperty("DisplayForOccurType", "Coupon exchange")
            addProperty("Description", "Points for a coupon")
        })
        ok(collect(member, coupon))
    })

    // Collect a store or list coupon: once per member.
    route("POST /webapi/ECoupon/Collect", withMember { call, member ->
        val coupon = findCoupon(call, "store") ?: findCoupon(call, "list") ?: return@withMember fail("API0002", "no such coupon")
        if (memberCoupons(member).any { it.asJsonObject.get("id").asString == coupon.get("id").asString }) {
            return@withMember fail("API0005", "Coupon already collected")
        }
        // A coupon with a count limit is taken over once that many members hold it.
        val limit = coupon.get("countLimit")?.asInt
        val taken = store.getAsJsonObject("members").entrySet().count { (_, m) ->
            m.asJsonObject.getAsJsonArray("coupons")?.any { it.asJsonObject.get("id").asString == coupon.get("id").asString } == true
        }
        if (limit != null && taken >= limit) return@withMember fail("API0008", "All of these coupons have been taken")
        ok(collect(member, coupon))
    })

    fun shopCoupon(call: Call) = couponShop(call).getAsJsonArray("coupons").map { it.asJsonObject }.firstOrNull { it.get("id").asString == call.param("couponId") }

    // A coupon's detail: the member's copy named by memberCouponId, or (none named) the one the member holds, else the
    // shop's coupon; a point coupon is exchanged anew each time, so without a name it is the shop's.
    route("GET /webapi/ECoupon/Detail") { call ->
        val coupon = shopCoupon(call) ?: return@route fail("API0002", "no such coupon")
        val named = call.param("memberCouponId")?.toLongOrNull() ?: 0L
        val mine = sessionMember(call)?.let { member ->
            memberCoupons(member).map { it.asJsonObject }.filter { it.get("id") == coupon.get("id") }.firstOrNull {
                if (named > 0) it.get("memberCouponId").asLong == named else it.get("type").asString != "point"
            }
        }
        ok(mine ?: coupon)
    }

    // The products a coupon applies to (its salePageIds): those of one category (0: all) from startIndex,
    // each with isSoldOut, their count, and the categories of all of them ("All" first).
    route("GET /webapi/ECoupon/SalePageList") { call ->
        val shop = couponShop(call)
        val coupon = shopCoupon(call) ?: return@route fail("API0002", "no such coupon")
        val ids = coupon.getAsJsonArray("salePageIds")?.map { it.asInt }.orEmpty()
        val pages = shop.getAsJsonArray("salePages").map { it.asJsonObject }.filter { it.get("salePageId").asInt in ids }
        val categoryId = call.param("categoryId")?.toIntOrNull() ?: 0
        val shown = if (categoryId == 0) pages else pages.filter { p -> p.getAsJsonArray("categoryIds").any { it.asInt == categoryId } }
        val names = shop.getAsJsonArray("categories").map { it.asJsonObject }.associate { it.get("categoryId").asInt to it.get("name").asString }
        val categoryIds = pages.flatMap { p -> p.getAsJsonArray("categoryIds").map { it.asInt } }.distinct()
        ok(JsonObject().apply {
            addProperty("TotalCount", shown.size)
            add("SalePages", list(shown.drop(call.param("startIndex")?.toIntOrNull() ?: 0).take(call.param("maxCount")?.toIntOrNull() ?: 100)
                .map { it.deepCopy().apply { addProperty("isSoldOut", isSoldOut(it)) } }))
            add("Categories", JsonArray().apply {
                (listOf(0 to "All") + categoryIds.map { it to names[it].orEmpty() }).forEach { (id, name) ->
                    add(JsonObject().apply { addProperty("id", id); addProperty("name", name) })
                }
            })
        })
    }

    // Redeem in store: a member coupon is used once; the answer carries the code to show.
    route("POST /webapi/ECoupon/Redeem", withMember { call, member ->
        val mine = memberCoupons(member).map { it.asJsonObject }
            .firstOrNull { it.get("memberCouponId").asString == call.param("memberCouponId") }
            ?: return@withMember fail("API0002", "no such coupon")
        if (mine.get("isUsed").asBoolean) return@withMember fail("API0006", "Coupon already used")
        if (mine.get("useEndDate").asLong < System.currentTimeMillis()) return@withMember fail("API0007", "Past the use period")
        mine.addProperty("isUsed", true)
        mine.addProperty("usedAt", System.currentTimeMillis())
        ok(mine)
    })
}
