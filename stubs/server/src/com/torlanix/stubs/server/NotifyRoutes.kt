// Stand-in for the shop server: the notification centre (shop news, personal messages, the store
// announcement) and which messages each device (guid) has read.
package com.torlanix.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun ShopServer.notifyRoutes() {
    fun notifications(call: Call): JsonObject? =
        store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")?.getAsJsonObject("notifications")

    // Ids read per "<shopId>:<guid>", kept in the store's "notifyReads".
    fun reads(call: Call): JsonArray {
        val all = store.getAsJsonObject("notifyReads") ?: JsonObject().also { store.add("notifyReads", it) }
        val key = "${call.param("shopId")}:${call.param("guid")}"
        return all.getAsJsonArray(key) ?: JsonArray().also { all.add(key, it) }
    }

    fun unreadCount(n: JsonObject, read: JsonArray): Int =
        listOf("events", "personal").flatMap { n.getAsJsonArray(it) }.count { m -> read.none { it.asInt == m.asJsonObject.get("Id").asInt } }

    // Data: {EventNotifications, PersonalNotifications: [{Id, Title, Content, TargetType,
    // TargetTypeCode, TargetProperty, IsRead}], Announcement, UnreadCount}.
    route("GET /webapi/Notify/Messages") { call ->
        val n = notifications(call) ?: return@route fail("API0002", "unknown shop ${call.param("shopId")}")
        val read = reads(call)
        fun list(key: String) = JsonArray().apply {
            n.getAsJsonArray(key).forEach { m ->
                add(m.asJsonObject.deepCopy().apply { addProperty("IsRead", read.any { it.asInt == get("Id").asInt }) })
            }
        }
        ok(JsonObject().apply {
            add("EventNotifications", list("events"))
            add("PersonalNotifications", list("personal"))
            addProperty("Announcement", n.get("announcement")?.asString ?: "")
            addProperty("UnreadCount", unreadCount(n, read))
        })
    }

    // Form: shopId, guid, id. Data: {UnreadCount} after marking; an unknown id fails (API0002).
    route("POST /webapi/Notify/Read") { call ->
        val n = notifications(call) ?: return@route fail("API0002", "unknown shop ${call.param("shopId")}")
        val id = call.param("id")?.toIntOrNull()
        val known = listOf("events", "personal").flatMap { n.getAsJsonArray(it) }.any { it.asJsonObject.get("Id").asInt == id }
        if (id == null || !known) return@route fail("API0002", "unknown message ${call.param("id")}")
        val read = reads(call)
        if (read.none { it.asInt == id }) read.add(id)
        ok(JsonObject().apply { addProperty("UnreadCount", unreadCount(n, read)) })
    }
}
