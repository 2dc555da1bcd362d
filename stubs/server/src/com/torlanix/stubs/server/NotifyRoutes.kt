// Stand-in for the shop server: the notification centre (the shop's news and store announcement, the
// session member's own messages, kept with the member) and which messages each device (guid) has read.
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

    // The shop's news ("events") and the session member's own messages ("personal"; none without a session).
    fun lists(n: JsonObject, call: Call): Map<String, JsonArray> =
        mapOf("events" to n.getAsJsonArray("events"), "personal" to (sessionMember(call)?.getAsJsonArray("notifications") ?: JsonArray()))

    fun unreadCount(lists: Map<String, JsonArray>, read: JsonArray): Int =
        lists.values.flatten().count { m -> read.none { it.asInt == m.asJsonObject.get("Id").asInt } }

    // Data: {EventNotifications, PersonalNotifications: [{Id, Title, Content, TargetType,
    // TargetTypeCode, TargetProperty, IsRead}], Announcement, UnreadCount}.
    route("GET /webapi/Notify/Messages") { call ->
        val n = notifications(call) ?: return@route fail("API0002", "unknown shop ${call.param("shopId")}")
        val read = reads(call)
        val lists = lists(n, call)
        fun list(key: String) = JsonArray().apply {
            lists.getValue(key).forEach { m ->
                add(m.asJsonObject.deepCopy().apply { addProperty("IsRead", read.any { it.asInt == get("Id").asInt }) })
            }
        }
        ok(JsonObject().apply {
            add("EventNotifications", list("events"))
            add("PersonalNotifications", list("personal"))
            addProperty("Announcement", n.get("announcement")?.asString ?: "")
            addProperty("UnreadCount", unreadCount(lists, read))
        })
    }

    // Form: shopId, guid, id. Data: {UnreadCount} after marking; an unknown id fails (API0002).
    route("POST /webapi/Notify/Read") { call ->
        val n = notifications(call) ?: return@route fail("API0002", "unknown shop ${call.param("shopId")}")
        val id = call.param("id")?.toIntOrNull()
        val lists = lists(n, call)
        val known = lists.values.flatten().any { it.asJsonObject.get("Id").asInt == id }
        if (id == null || !known) return@route fail("API0002", "unknown message ${call.param("id")}")
        val read = reads(call)
        if (read.none { it.asInt == id }) read.add(id)
        ok(JsonObject().apply { addProperty("UnreadCount", unreadCount(lists, read)) })
    }
}
