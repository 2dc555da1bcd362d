// Stand-in for the shop server: the member session's keep-alive and end, and the referee binding.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

fun ShopServer.sessionRoutes() {
    // A known session is refreshed: its last-seen time is noted and its AUTH cookie set again.
    route("POST /webapi/Login/KeepSessionAlive") { call ->
        val auth = call.cookies["AUTH"]
        if (auth == null || sessionMember(call) == null) return@route Reply(200, JsonPrimitive(false))
        val seen = store.getAsJsonObject("sessionsSeen") ?: JsonObject().also { store.add("sessionsSeen", it) }
        seen.addProperty(auth, System.currentTimeMillis())
        Reply(200, JsonPrimitive(true), mapOf("AUTH" to auth))
    }
    // The session is forgotten and its AUTH cookie expired; false when there was none.
    route("POST /webapi/Login/EndSession") { call ->
        val auth = call.cookies["AUTH"] ?: return@route Reply(200, JsonPrimitive(false))
        val ended = store.getAsJsonObject("sessions").remove(auth) != null
        store.getAsJsonObject("sessionsSeen")?.remove(auth)
        Reply(200, JsonPrimitive(ended), if (ended) mapOf("AUTH" to "") else emptyMap())
    }
    // Records a referral (store and/or employee) for an install, once per install.
    route("POST /webapi/Referee/Insert") { call ->
        val guid = call.param("guid")?.takeIf { it.isNotEmpty() } ?: return@route fail("API0002", "guid is required")
        val shopId = call.param("shopId")?.takeIf { store.getAsJsonObject("shops").has(it) }
            ?: return@route fail("API0002", "unknown shop ${call.param("shopId")}")
        val locationId = call.param("locationId")?.toIntOrNull()?.takeIf { it > 0 }
        val employeeId = call.param("employeeId")?.toIntOrNull()?.takeIf { it > 0 }
        if (locationId == null && employeeId == null) return@route fail("API0002", "no store or employee to bind")
        val referees = store.getAsJsonArray("referees") ?: JsonArray().also { store.add("referees", it) }
        if (referees.any { it.asJsonObject["guid"].asString == guid }) return@route fail("API0003", "already bound")
        referees.add(JsonObject().apply {
            addProperty("guid", guid)
            addProperty("shopId", shopId.toInt())
            addProperty("locationId", locationId)
            addProperty("employeeId", employeeId)
            addProperty("source", call.param("source"))
            addProperty("memberId", sessionMember(call)?.get("memberId")?.asString)
        })
        ok(null)
    }
}
