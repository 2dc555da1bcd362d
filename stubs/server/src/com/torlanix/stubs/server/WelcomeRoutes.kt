// Stand-in for the shop server: the endpoints of the launch (welcome page).
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

private fun ShopServer.shop(call: Call): JsonObject =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?: throw IllegalArgumentException("unknown shop ${call.param("shopId")}")

/** The member whose session the AUTH cookie names, or null. */
fun ShopServer.sessionMember(call: Call): JsonObject? {
    val memberId = store.getAsJsonObject("sessions").get(call.cookies["AUTH"] ?: return null)?.asString ?: return null
    return store.getAsJsonObject("members").getAsJsonObject(memberId)
}

fun ShopServer.welcomeRoutes() {
    for (name in listOf("main", "aws", "awss3", "googleadmanager", "language", "jooii", "couponcenter", "remoteconfig",
            "library", "welcomealert", "style", "search", "storestock", "recommendation")) {
        route("GET /webapi/Config/$name") { call ->
            shop(call).getAsJsonObject("config").get(name)?.let { ok(it) } ?: fail("API0002", "no $name settings")
        }
    }
    route("GET /webapi/App/Profile") { call -> ok(shop(call).get("appProfile")) }
    route("GET /webapi/App/Notification") { call -> ok(shop(call).get("appNotification")) }
    route("GET /webapi/Shop/Status") { call ->
        ok(JsonObject().apply { addProperty("IsEnable", shop(call).get("isEnable").asBoolean) })
    }
    // Review mode: whether this app version is under review (until the review's end time), and the
    // shop's review settings (blur for guests, forced login, end time).
    route("GET /webapi/Censor/Status") { call ->
        val review = shop(call).getAsJsonArray("versionsUnderReview")
        val mode = shop(call).getAsJsonObject("reviewMode")
        val ended = mode["expireTime"]?.let { java.time.OffsetDateTime.parse(it.asString).toInstant() < java.time.Instant.now() } == true
        ok(JsonObject().apply {
            addProperty("IsCensored", !ended && review.any { it.asString == call.param("appVersion") })
            add("IsEnableBlock", mode["isEnableBlock"])
            add("IsForceLogin", mode["isForceLogin"])
            add("ExpireTime", mode["expireTime"])
        })
    }
    route("GET /webapi/Member/CheckLogin") { call ->
        val member = sessionMember(call)
        ok(JsonObject().apply {
            addProperty("IsLogin", member != null)
            member?.let { addProperty("MemberId", it.get("memberId").asString); addProperty("MemberCode", it.get("memberCode").asString) }
        })
    }
    route("POST /webapi/Device/Register") { call ->
        val guid = call.param("guid")?.takeIf { it.isNotEmpty() } ?: return@route fail("API0002", "guid is required")
        val devices = store.getAsJsonObject("devices")
        val token = devices.get(guid)?.asString ?: UUID.randomUUID().toString().also { devices.addProperty(guid, it) }
        ok(JsonObject().apply { addProperty("Token", token) })
    }
    route("GET /webapi/Member/DisplaySettings") { call ->
        sessionMember(call)?.let { ok(shop(call).get("memberDisplaySettings")) } ?: fail("API0003", "not logged in")
    }
    route("GET /webapi/CustomUI") { call -> ok(shop(call).get("customUI")) }
    route("GET /webapi/Currency/Rates") { call -> ok(shop(call).get("currencyRates")) }
    route("GET /webapi/Template/CustomField") { call ->
        val fields = shop(call).getAsJsonArray("customFields") ?: JsonArray()
        Reply(200, JsonObject().apply {
            addProperty("returnCode", "Success")
            add("data", JsonObject().apply { add("templates", JsonArray().apply { add(JsonObject().apply { add("templateFields", fields) }) }) })
        })
    }
}
