// Stand-in for the shop server: the main page's calls (announcements, update info, static
// settings, push profile, LINE friend, employee referral, member tier event and present, cart
// count, the coupon GraphQL queries) and the deferred deep-link (CPDL) lookup.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

private fun ShopServer.mainShop(call: Call): JsonObject? =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")

private fun ShopServer.table(name: String): JsonObject =
    store.getAsJsonObject(name) ?: JsonObject().also { store.add(name, it) }

private fun JsonObject.array(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray()

/** Compares dotted versions number by number ("1.10" is after "1.9"). */
private fun versionAtLeast(version: String, min: String): Boolean {
    val a = version.split(".").map { it.toIntOrNull() ?: 0 }
    val b = min.split(".").map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
        if (d != 0) return d > 0
    }
    return true
}

fun ShopServer.mainRoutes() {
    // The shop's announcements that apply to this app version (below maxVersion, if set) and to
    // guests or members (membersOnly); the force-logout entries of the session's member.
    route("GET /webapi/Announcement/List") { call ->
        val shop = mainShop(call) ?: return@route fail("API0002", "unknown shop")
        val version = call.param("appVersion") ?: ""
        val isLogin = call.param("isLogin") == "true"
        val announcements = JsonArray()
        shop.array("announcements").map { it.asJsonObject }
            .filter { a -> a["maxVersion"]?.asString?.let { !versionAtLeast(version, it) } ?: true }
            .filter { a -> a["membersOnly"]?.asBoolean != true || isLogin }
            .forEach { a -> announcements.add(JsonObject().apply { add("id", a["id"]); add("type", a["type"]); add("message", a["message"]) }) }
        val forceLogout = JsonArray()
        sessionMember(call)?.let { member ->
            table("forceLogouts").get(member["memberId"].asString)?.let { forceLogout.add(it) }
        }
        ok(JsonObject().apply { add("announcements", announcements); add("forceLogoutList", forceLogout) })
    }
    route("GET /webapi/App/Info") { call ->
        val shop = mainShop(call) ?: return@route fail("API0002", "unknown shop")
        ok(shop.get("appInfo") ?: return@route fail("API0002", "no app info"))
    }
    // One static setting by group and key; Data null when the shop has not set it.
    route("GET /webapi/Shop/StaticSetting") { call ->
        val shop = mainShop(call) ?: return@route fail("API0002", "unknown shop")
        val group = call.param("groupName") ?: ""
        val key = call.param("key") ?: ""
        val value = shop.getAsJsonObject("staticSettings")?.getAsJsonObject(group)?.get(key)
        ok(value?.let { JsonObject().apply { addProperty("groupName", group); addProperty("key", key); add("value", it) } })
    }
    // The device's push switches; a device seen for the first time gets the asking shop's kinds, all off.
    route("GET /webapi/Notify/Profile") { call ->
        val deviceId = call.param("deviceId")?.takeIf { it.isNotEmpty() } ?: return@route fail("API0002", "deviceId is required")
        val shop = mainShop(call) ?: return@route fail("API0002", "unknown shop")
        val profile = table("notifyProfiles").getAsJsonArray(deviceId) ?: JsonArray().also { list ->
            shop.array("pushProfileTypes").forEach { type ->
                list.add(JsonObject().apply { add("type", type); addProperty("switchValue", false) })
            }
        }
        ok(JsonObject().apply { addProperty("deviceId", deviceId); add("APPPushProfileList", profile) })
    }
    route("POST /webapi/Notify/Profile") { call ->
        val data = call.json?.getAsJsonObject("Data") ?: return@route fail("API0002", "no profile")
        val deviceId = data["deviceId"]?.asString?.takeIf { it.isNotEmpty() } ?: return@route fail("API0002", "deviceId is required")
        table("notifyProfiles").add(deviceId, data.getAsJsonArray("APPPushProfileList") ?: JsonArray())
        ok(null)
    }
    // Records which LINE friend id opened the app, with the session's member when there is one.
    route("POST /webapi/LineFr/Send") { call ->
        val lineFrId = call.param("lineFrId")?.takeIf { it.isNotEmpty() } ?: return@route fail("API0002", "lineFrId is required")
        val list = store.getAsJsonArray("lineFriends") ?: JsonArray().also { store.add("lineFriends", it) }
        list.add(JsonObject().apply {
            addProperty("lineFrId", lineFrId)
            addProperty("shopId", call.param("shopId")?.toIntOrNull())
            addProperty("memberId", sessionMember(call)?.get("memberId")?.asString)
        })
        ok(null)
    }
    // Binds the session's member to the employee of the referral code, once: a member already bound
    // gets isSuccess false and the employee it is bound to.
    route("POST /webapi/Referee/InsertEmployee") { call ->
        val member = sessionMember(call) ?: return@route fail("API0003", "not logged in")
        val refId = call.param("refId") ?: ""
        val employees = table("employees")
        val bindings = table("employeeReferees")
        val memberId = member["memberId"].asString
        val boundId = bindings.get(memberId)?.asString
        val employeeId = boundId ?: refId
        val employee = employees.getAsJsonObject(employeeId) ?: return@route fail("API0002", "unknown employee $refId")
        if (boundId == null) bindings.addProperty(memberId, refId)
        ok(JsonObject().apply {
            addProperty("isSuccess", boundId == null)
            addProperty("registerType", if (member["isNewMember"]?.asBoolean == true) "New" else "Existing")
            addProperty("employeeId", employeeId)
            addProperty("employeeName", employee["name"].asString)
        })
    }
    // A device's push token (FCM), kept by device guid; a new token replaces the old one.
    route("POST /webapi/Notify/RegisterToken") { call ->
        val guid = call.param("guid")?.takeIf { it.isNotEmpty() } ?: return@route fail("API0002", "guid is required")
        val token = call.param("token")?.takeIf { it.isNotEmpty() } ?: return@route fail("API0002", "token is required")
        table("pushTokens").add(guid, JsonObject().apply { addProperty("token", token); addProperty("firebaseToken", call.param("firebaseToken")) })
        ok(null)
    }
    // The session member's pending tier event, handed out once.
    route("GET /webapi/Member/TierEvent") { call ->
        val member = sessionMember(call) ?: return@route fail("API0003", "not logged in")
        ok(table("memberTierEvents").remove(member["memberId"].asString))
    }
    // Gives the session's member the shop's present of the type once; a second ask is a conflict.
    route("GET /webapi/Member/Present") { call ->
        val member = sessionMember(call) ?: return@route fail("API0003", "not logged in", 401)
        val type = call.param("presentType") ?: ""
        val present = mainShop(call)?.getAsJsonObject("presents")?.getAsJsonObject(type)
            ?: return@route fail("API0002", "no $type present", 404)
        val given = table("presentsGiven").getAsJsonArray(member["memberId"].asString)
            ?: JsonArray().also { table("presentsGiven").add(member["memberId"].asString, it) }
        if (given.any { it.asString == type }) return@route fail("API0003", "already given", 409)
        given.add(type)
        ok(JsonObject().apply { addProperty("presentType", type); add("couponIds", present["couponIds"] ?: JsonArray()) })
    }
    // Items in the cart of the session's member (or the guest cart).
    route("GET /webapi/ShoppingCart/Count") { call ->
        val owner = sessionMember(call)?.get("memberId")?.asString ?: "guest"
        val items = table("carts").getAsJsonArray(owner) ?: JsonArray()
        ok(com.google.gson.JsonPrimitive(items.sumOf { it.asJsonObject["qty"]?.asInt ?: 1 }))
    }
    // The coupon queries of the start-up promotion check.
    route("POST /graphql") { call ->
        val body = call.json ?: return@route fail("API0002", "no query")
        val variables = body.getAsJsonObject("variables") ?: JsonObject()
        val shop = store.getAsJsonObject("shops").getAsJsonObject(variables["shopId"]?.asString ?: "")
        val data: JsonElement = when (body["operationName"]?.asString) {
            "CouponList" -> JsonObject().apply {
                add("couponList", JsonObject().apply {
                    add("feed", JsonArray().apply {
                        shop?.array("coupons")?.filter { it.asJsonObject["type"]?.asString == variables["type"]?.asString }
                            ?.forEach { coupon -> add(JsonObject().apply { add("coupon", coupon) }) }
                    })
                })
            }
            "HotSaleRankingList" -> hotSaleRankingList(variables)
            "Android_getSalePageListById" -> salePageListById(variables)
            "Android_smartTagData" -> smartTagData(variables)
            "Android_salePage_extra" -> salePageExtra(variables)
            "ECouponList" -> JsonObject().apply {
                add("shopECouponList", JsonArray().apply { add(JsonObject().apply { add("eCouponList", shop?.array("eCoupons") ?: JsonArray()) }) })
            }
            else -> return@route Reply(200, JsonObject().apply {
                add("data", JsonNull.INSTANCE)
                add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("message", "unknown operation") }) })
            })
        }
        Reply(200, JsonObject().apply { add("data", data) })
    }
    // A deferred deep link: the latest recorded link click of the brand from a device like this one
    // (same OS version, screen pixels and size), handed out once.
    route("GET /api/cpdl/deferrer") { call ->
        val clicks = store.getAsJsonArray("cpdlClicks") ?: JsonArray()
        val match = clicks.map { it.asJsonObject }.lastOrNull { click ->
            listOf("brandId", "subBrandId", "env", "osVersion", "pixel", "size").all { click[it]?.asString == call.param(it) }
        }
        match?.let { clicks.remove(it) }
        Reply(200, JsonObject().apply { add("data", match?.get("cpdl") ?: JsonNull.INSTANCE) })
    }
}
