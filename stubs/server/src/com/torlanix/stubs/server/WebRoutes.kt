// Stand-in for the shop server: event (activity) pages.
package com.torlanix.stubs.server

fun ShopServer.webRoutes() {
    // Data: shops."<id>".activities."<activityId>" = {ActivityName, ActivityUrl, IsClosed}; a closed
    // event answers API0003, an unknown one API0002.
    route("GET /webapi/Activity/Detail") { call ->
        val shop = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
            ?: return@route fail("API0002", "unknown shop ${call.param("shopId")}")
        val id = call.param("activityId") ?: ""
        val activity = shop.getAsJsonObject("activities")?.getAsJsonObject(id)
            ?: return@route fail("API0002", "unknown activity $id")
        if (activity.get("IsClosed")?.asBoolean == true) return@route fail("API0003", "activity $id has closed")
        ok(activity.deepCopy().apply { addProperty("ActivityId", id); remove("IsClosed") })
    }
}
