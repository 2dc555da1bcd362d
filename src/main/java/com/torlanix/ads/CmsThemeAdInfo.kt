package com.torlanix.ads

import com.google.gson.JsonObject
import com.torlanix.ads.floatingad.FloatingAdWrapper
import com.torlanix.ads.google.data.NyGoogleAdItem
import com.torlanix.ads.popupad.GoogleAdManagerPopupAd
import com.torlanix.ads.popupad.ImagePopupAd
import com.torlanix.ads.popupad.PopupAdWrapper

/** The home page's ads from the CMS theme: a popup ad and a floating ad. */
data class CmsThemeAdInfo(
    val popupAdWrapper: PopupAdWrapper,
    val floatingAdWrapper: FloatingAdWrapper?,
) {
    companion object {
        /**
         * Reads the Data of webapi/Cms/ThemeAd: {"popupAd": {"adId", "displayCount", "willForceShow",
         * "type": "Image" (imageUrl, linkUrl) or "GoogleAdManager" (adUnitId, nativeFormatId)},
         * "floatingAd": {"adUnitId", "nativeFormatId"}}. A missing popup ad has no content.
         */
        fun from(data: JsonObject): CmsThemeAdInfo {
            val popup = data.obj("popupAd")
            val content = when (popup?.str("type")) {
                "Image" -> popup.str("imageUrl")?.let { ImagePopupAd(it, popup.str("linkUrl")) }
                "GoogleAdManager" -> popup.adItem()?.let { GoogleAdManagerPopupAd(it) }
                else -> null
            }
            return CmsThemeAdInfo(
                PopupAdWrapper(
                    adId = popup?.get("adId")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0,
                    displayCount = popup?.get("displayCount")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0,
                    willForceShow = popup?.get("willForceShow")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
                    content = content,
                ),
                data.obj("floatingAd")?.adItem()?.let { FloatingAdWrapper(it) },
            )
        }

        private fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject

        private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

        private fun JsonObject.adItem(): NyGoogleAdItem? {
            val adUnitId = str("adUnitId") ?: return null
            return NyGoogleAdItem(adUnitId = adUnitId, nativeFormatId = str("nativeFormatId") ?: return null)
        }
    }
}
