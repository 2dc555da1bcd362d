// Stand-in for the shop server: the home page's CMS theme ads (popup and floating ad).
package com.torlanix.stubs.server

import com.google.gson.JsonObject

fun ShopServer.popupRoutes() {
    // Data: {"popupAd": {adId, displayCount, willForceShow, type "Image" (imageUrl, linkUrl) or
    // "GoogleAdManager" (adUnitId, nativeFormatId)}, "floatingAd": {adUnitId, nativeFormatId}};
    // a shop without theme ads answers an empty object.
    route("GET /webapi/Cms/ThemeAd") { call ->
        val shop = store.getAsJsonObject("shops").getAsJsonObject(call.param("shopId") ?: "")
            ?: return@route fail("API0002", "unknown shop ${call.param("shopId")}")
        ok(shop.get("themeAd") ?: JsonObject())
    }
}
