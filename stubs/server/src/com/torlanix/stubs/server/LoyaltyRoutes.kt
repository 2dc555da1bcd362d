// Stand-in for the shop server: the member's loyalty points and location reward points.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneOffset

private fun ShopServer.loyaltyShop(call: Call): JsonObject =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?: throw IllegalArgumentException("unknown shop ${call.param("shopId")}")

/** A date as the .NET API writes it, from epoch milliseconds. */
private fun netDate(millis: Long) = JsonObject().apply {
    addProperty("DateTime", "/Date($millis)/")
    addProperty("Timestamp", millis.toString())
    addProperty("TimeZone", "8")
}

/** A yyyy-MM-dd day of the shop (UTC+8) as a .NET date. */
private fun netDay(day: String) = netDate(LocalDate.parse(day).atStartOfDay(ZoneOffset.ofHours(8)).toInstant().toEpochMilli())

/** The member's loyalty data, or null when the card code given is not one of the member's cards. */
private fun loyaltyOf(member: JsonObject, call: Call): JsonObject? {
    val loyalty = member.getAsJsonObject("loyaltyPoint") ?: return null
    val code = call.param("membershipCardCode")?.takeIf { it.isNotEmpty() } ?: return loyalty
    return loyalty.takeIf { l -> l.getAsJsonArray("cards").any { it.asJsonObject.get("MembershipCardCode").asString == code } }
}

private fun copyWith(obj: JsonObject, vararg dates: Pair<String, String>): JsonObject = obj.deepCopy().apply {
    for ((from, to) in dates) remove(from)?.let { add(to, netDay(it.asString)) }
}

fun ShopServer.loyaltyRoutes() {
    fun withMember(handler: (Call, JsonObject) -> Reply): (Call) -> Reply =
        { call -> sessionMember(call)?.let { handler(call, it) } ?: fail("API0003", "not logged in") }
    fun withLoyalty(handler: (Call, JsonObject) -> Reply) =
        withMember { call, member -> loyaltyOf(member, call)?.let { handler(call, it) } ?: fail("API0002", "no such membership card") }

    route("GET /webapi/Member/Info", withMember { _, member ->
        ok(JsonObject().apply { add("MembershipCards", member.getAsJsonObject("loyaltyPoint")?.get("cards") ?: JsonArray()) })
    })
    route("GET /webapi/Member/CardMeta") { call -> ok(loyaltyShop(call).get("membershipCardMetas")) }
    route("GET /webapi/LoyaltyPoint/Condition") { call -> ok(loyaltyShop(call).get("loyaltyPointConditions")) }
    route("GET /webapi/LoyaltyPoint/TransactionLinkEnable") { call ->
        ok(JsonObject().apply { add("EnableLink", loyaltyShop(call).get("transactionLinkEnable")) })
    }
    // The balance is the sum of the transactions; the valid points, soonest expiry first, say what expires when.
    route("GET /webapi/LoyaltyPoint/TotalBalance", withLoyalty { _, loyalty ->
        val total = loyalty.getAsJsonArray("transactions").sumOf { it.asJsonObject.get("Points").asBigDecimal }
        val valid = loyalty.getAsJsonArray("validPoints").map { it.asJsonObject }.sortedBy { it.get("ExpireDate").asString }
        ok(JsonObject().apply {
            addProperty("TotalBalancePoint", total)
            valid.firstOrNull()?.let {
                add("EarliestExpirePoint", it.get("Point"))
                add("EarliestExpireDateTime", netDay(it.get("ExpireDate").asString))
            }
            add("PointInfoList", JsonArray().apply { valid.forEach { add(copyWith(it, "ExpireDate" to "ExpireDateTime")) } })
        })
    })
    // Newest first; startIndex and maxCount cut the page, TotalCount counts them all.
    route("GET /webapi/LoyaltyPoint/Transactions", withLoyalty { call, loyalty ->
        val all = loyalty.getAsJsonArray("transactions").map { it.asJsonObject }.sortedByDescending { it.get("Date").asLong }
        val start = call.param("startIndex")?.toIntOrNull() ?: 0
        val count = call.param("maxCount")?.toIntOrNull() ?: 20
        val page = all.drop(start).take(count).map { t ->
            copyWith(t, "ExpireDate" to "ExpireDateTime").apply { add("Date", netDate(t.get("Date").asLong)) }
        }
        ok(JsonObject().apply {
            add("TransactionList", JsonArray().apply { page.forEach { add(it) } })
            addProperty("TotalCount", all.size)
        })
    })
    route("GET /webapi/LocationReward/MemberInfo", withMember { _, member ->
        ok(JsonObject().apply {
            add("MemberCode", member.get("memberCode"))
            add("MemberCellPhone", member.get("cellPhone"))
        })
    })
    route("GET /webapi/LocationReward/Detail", withMember { call, member ->
        val id = call.param("activityId") ?: ""
        val activity: JsonElement = loyaltyShop(call).getAsJsonObject("locationRewards")?.get(id)
            ?: return@withMember fail("API0002", "no reward activity $id")
        ok(JsonObject().apply {
            add("Detail", copyWith(activity.asJsonObject, "StartDate" to "StartDate", "EndDate" to "EndDate",
                "ExchangeStartDate" to "ExchangeStartDate", "ExchangeEndDate" to "ExchangeEndDate"))
            add("MemberPoint", JsonObject().apply {
                addProperty("MemberRewardPoint", member.getAsJsonObject("rewardPoints")?.get(id)?.asInt ?: 0)
            })
        })
    })
}
