// Stand-in for the shop server: the promotion list and the promotion engine's detail and
// user scope. Rule texts are computed from each promotion's thresholds and rewards.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun ShopServer.promoShop(call: Call): JsonObject =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?: throw IllegalArgumentException("unknown shop ${call.param("shopId")}")

private fun ShopServer.promotions(call: Call): List<JsonObject> =
    promoShop(call).getAsJsonArray("promotions")?.map { it.asJsonObject }.orEmpty()

private fun date(ms: Long) = JsonObject().apply {
    addProperty("DateTime", "/Date($ms)/")
    addProperty("Timestamp", ms.toString())
    addProperty("TimeZone", "8")
}

private fun strings(values: List<String>) = JsonArray().apply { values.forEach { add(it) } }

/** One rule in words, from its threshold (pieces for the piece kinds, else an amount) and its reward ("$" marks amounts for the app to format). */
internal fun ruleText(type: String, rule: JsonObject): String {
    val reach = if ("Piece" in type) "Buy ${rule.get("threshold").asInt} pieces" else "Spend \$${rule.get("threshold").asInt}"
    return when {
        rule.has("discount") -> "$reach, save \$${rule.get("discount").asInt}"
        rule.has("rate") -> "$reach, get ${rule.get("rate").asInt}% off"
        rule.has("points") -> "$reach, earn ${rule.get("points").asInt} points"
        rule.has("gift") -> "$reach, get a free ${rule.get("gift").asString}"
        else -> throw IllegalArgumentException("rule of $type without a reward")
    }
}

private fun ShopServer.memberCard(call: Call, memberCardId: Long): JsonObject? =
    promoShop(call).getAsJsonObject("promotionMemberCards")?.entrySet()?.map { it.value.asJsonObject }
        ?.firstOrNull { it.get("memberCardId").asLong == memberCardId }

private fun tiers(promotion: JsonObject): List<String> = promotion.getAsJsonArray("memberTiers")?.map { it.asString }.orEmpty()

private fun detail(server: ShopServer, call: Call, p: JsonObject): JsonObject {
    val type = p.get("promotionEngineType").asString
    val rules = p.getAsJsonArray("rules").map { ruleText(type, it.asJsonObject) }
    val notes = p.getAsJsonArray("notes").map { it.asString }.toMutableList()
    if (p.get("userScope").asString == "CrmMemberTier") {
        // The member card sent with the request decides whether this member takes part.
        val card = server.memberCard(call, call.param("memberCardId")?.toLongOrNull() ?: 0L)
        val tierNames = tiers(p).joinToString(", ")
        notes += if (card != null && card.get("tier").asString in tiers(p)) "Your $tierNames card takes part"
        else "Only $tierNames members take part"
    }
    return JsonObject().apply {
        addProperty("promotionId", p.get("promotionId").asInt)
        addProperty("name", p.get("name").asString)
        addProperty("description", p.get("description").asString)
        addProperty("promotionEngineType", type)
        add("startDateTime", date(p.get("start").asLong))
        add("endDateTime", date(p.get("end").asLong))
        addProperty("rule", rules.first())
        add("ruleList", strings(rules))
        addProperty("ruleDescription", if (rule(p).has("gift")) rules.joinToString("; ") else "")
        addProperty("discountDescription", if (rule(p).has("discount")) "the saving is taken off the total of the qualifying items" else "")
        add("noteList", strings(notes))
        p.get("targetRegionList")?.let { add("targetRegionList", it) }
        p.get("terms")?.let { add("terms", it) }
        if (p.get("userScope").asString == "CrmMemberTier") add("memberTierList", strings(tiers(p)))
        add("giftList", strings(p.getAsJsonArray("rules").mapNotNull { it.asJsonObject.get("gift")?.asString }))
    }
}

private fun rule(p: JsonObject) = p.getAsJsonArray("rules")[0].asJsonObject

fun ShopServer.promotionRoutes() {
    route("GET /webapi/Promotion/Tabs") { call ->
        ok(JsonObject().apply { add("tabList", promoShop(call).get("promotionTabs") ?: JsonArray()) })
    }
    // The promotions running now, per tab: newest first, soonest end first, member-tier only, region only.
    route("GET /webapi/Promotion/List") { call ->
        val now = System.currentTimeMillis()
        val running = promotions(call).filter { it.get("start").asLong <= now && now < it.get("end").asLong }
        val list = when (call.param("tabType")) {
            "Newest" -> running.sortedByDescending { it.get("start").asLong }
            "ComingToEnd" -> running.sortedBy { it.get("end").asLong }
            "CrmMemberTierTotalPrice" -> running.filter { it.get("userScope").asString == "CrmMemberTier" }
            "Region" -> running.filter { it.has("targetRegionList") }
            else -> return@route fail("API0002", "unknown tab ${call.param("tabType")}")
        }
        ok(JsonObject().apply {
            add("promotionList", JsonArray().apply {
                list.forEach { p ->
                    add(JsonObject().apply {
                        addProperty("promotionId", p.get("promotionId").asInt)
                        addProperty("name", p.get("name").asString)
                        add("startDateTime", date(p.get("start").asLong))
                        add("endDateTime", date(p.get("end").asLong))
                    })
                }
            })
        })
    }
    // A guest has no member card (API0003); a member's card is given with whether it fits the scope.
    route("GET /webapi/PromotionEngine/IsMatchedUserScopes") { call ->
        val p = promotions(call).firstOrNull { it.get("promotionId").asString == call.param("promotionId") }
            ?: return@route fail("API0002", "no promotion ${call.param("promotionId")}")
        val member = sessionMember(call) ?: return@route fail("API0003", "not logged in")
        val card = promoShop(call).getAsJsonObject("promotionMemberCards")?.getAsJsonObject(member.get("memberId").asString)
        ok(JsonObject().apply {
            addProperty("isMatched", p.get("userScope").asString == "All" || card?.get("tier")?.asString in tiers(p))
            card?.let { addProperty("memberCardId", it.get("memberCardId").asLong) }
        })
    }
    // The promotion's qualifying sale pages (its "salePageIds", else every sale page of the shop),
    // in one category when categoryId is not 0, a page at a time, and the categories of all of them ("All" first).
    route("GET /webapi/PromotionEngine/SalePageList") { call ->
        val p = promotions(call).firstOrNull { it.get("promotionId").asString == call.param("promotionId") }
            ?: return@route fail("API0002", "no promotion ${call.param("promotionId")}")
        val ids = p.getAsJsonArray("salePageIds")?.map { it.asInt }
        val categoryId = call.param("categoryId")?.toIntOrNull() ?: 0
        val all = promoShop(call).getAsJsonArray("salePages").map { it.asJsonObject }.filter { ids == null || it.get("salePageId").asInt in ids }
        val names = promoShop(call).getAsJsonArray("categories").map { it.asJsonObject }.associate { it.get("categoryId").asInt to it.get("name").asString }
        val pages = all
            .filter { categoryId == 0 || it.getAsJsonArray("categoryIds")?.any { c -> c.asInt == categoryId } == true }
        val start = call.param("startIndex")?.toIntOrNull() ?: 0
        val count = call.param("maxCount")?.toIntOrNull() ?: 20
        ok(JsonObject().apply {
            addProperty("totalCount", pages.size)
            add("categoryList", JsonArray().apply {
                (listOf(0 to "All") + all.flatMap { p -> p.getAsJsonArray("categoryIds")?.map { it.asInt }.orEmpty() }.distinct().map { it to names[it].orEmpty() })
                    .forEach { (id, name) -> add(JsonObject().apply { addProperty("id", id); addProperty("name", name) }) }
            })
            add("salePageList", JsonArray().apply {
                pages.drop(start).take(count).forEach { page ->
                    val stocks = page.getAsJsonArray("skus")?.map { it.asJsonObject.get("stock").asInt } ?: listOf(page.get("stock")?.asInt ?: 99)
                    add(JsonObject().apply {
                        addProperty("salePageId", page.get("salePageId").asLong)
                        addProperty("title", page.get("title").asString)
                        addProperty("salePageImageUrl", page.get("picUrl")?.asString ?: "")
                        addProperty("price", page.get("price").asBigDecimal)
                        addProperty("suggestPrice", page.get("suggestPrice").asBigDecimal)
                        addProperty("isSoldOut", stocks.all { it <= 0 })
                        addProperty("isRestricted", page.get("isRestricted")?.asBoolean ?: false)
                    })
                }
            })
        })
    }
    // Classic (v2) promotions: the rule in words from threshold and discount, and their sale pages
    // (the listed ones, or every page of the shop for a shop-wide one), sold out when no SKU has stock.
    route("GET /webapi/Promotion/V2Detail") { call ->
        val p = promoShop(call).getAsJsonArray("classicPromotions")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("promotionId").asString == call.param("promotionId") }
            ?: return@route fail("API0002", "This promotion does not exist")
        ok(JsonObject().apply {
            listOf("promotionId", "name", "typeDef", "targetTypeDef", "isRegular").forEach { k -> p.get(k)?.let { add(k, it) } }
            addProperty("description", "Spend \$${p.get("threshold").asInt} on these items, save \$${p.get("discount").asInt}")
            add("startDateTime", date(p.get("start").asLong))
            add("endDateTime", date(p.get("end").asLong))
            add("promotionTargetMemberTierList", JsonArray().apply {
                tiers(p).forEach { t -> add(JsonObject().apply { addProperty("crmShopMemberCardName", t) }) }
            })
        })
    }
    route("GET /webapi/Promotion/SalePageList") { call ->
        val p = promoShop(call).getAsJsonArray("classicPromotions")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("promotionId").asString == call.param("promotionId") }
            ?: return@route fail("API0002", "This promotion does not exist")
        val ids = p.getAsJsonArray("salePageIds")?.map { it.asInt }
        val pages = promoShop(call).getAsJsonArray("salePages").map { it.asJsonObject }.filter { ids == null || it.get("salePageId").asInt in ids }
        val start = call.param("startIndex")?.toIntOrNull() ?: 0
        ok(JsonObject().apply {
            add("salePageList", JsonArray().apply {
                pages.drop(start).take(call.param("maxCount")?.toIntOrNull() ?: 100).forEach { page ->
                    val stocks = page.getAsJsonArray("skus")?.map { it.asJsonObject.get("stock").asInt } ?: listOf(page.get("stock")?.asInt ?: 99)
                    add(JsonObject().apply {
                        listOf("salePageId", "title", "price", "suggestPrice").forEach { k -> add(k, page.get(k)) }
                        addProperty("isSoldOut", stocks.all { it <= 0 })
                    })
                }
            })
        })
    }
    route("GET /webapi/PromotionEngine/Detail") { call ->
        val p = promotions(call).firstOrNull { it.get("promotionId").asString == call.param("promotionId") }
            ?: return@route fail("API0002", "no promotion ${call.param("promotionId")}")
        ok(detail(this, call, p))
    }
}
