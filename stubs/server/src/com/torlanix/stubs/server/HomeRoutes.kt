// Stand-in for the shop server: the endpoints of the shop home and its brand header.
package com.torlanix.stubs.server

import com.google.gson.JsonObject

private fun ShopServer.homeShop(call: Call): JsonObject =
    store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
        ?: throw IllegalArgumentException("unknown shop ${call.param("shopId")}")

fun ShopServer.homeRoutes() {
    route("GET /webapi/Shop/Introduction") { call ->
        homeShop(call).get("shopIntroduction")?.let { ok(it) } ?: fail("API0002", "no shop introduction")
    }
    route("GET /webapi/Brand/CustomizeBrandData") { call ->
        homeShop(call).get("customizeBrandData")?.let { ok(it) } ?: fail("API0002", "no brand data")
    }
    // The logged-in member's points at the brand (0 for a member with none yet).
    route("GET /webapi/Brand/OuterPoint") { call ->
        val member = sessionMember(call) ?: return@route fail("API0003", "not logged in")
        val points = homeShop(call).getAsJsonObject("outerPoints")?.get(member.get("memberId").asString)?.asInt ?: 0
        ok(JsonObject().apply { addProperty("Point", points) })
    }
}
