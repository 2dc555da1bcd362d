package com.torlanix.base.utils.utm_extractor

import android.net.Uri

/** Reads the campaign (UTM) parameters of a link. */
object UTMExtractor {
    private val UTM_KEYS = listOf(
        "utm_source", "utm_medium", "utm_campaign", "utm_id", "utm_term", "utm_content",
        "utm_source_platform", "utm_creative_format", "utm_marketing_tactic", "gclid", "dclid",
    )

    data class Utm(
        val utmSource: String?,
        val utmMedium: String?,
        val utmCampaign: String?,
        val utmId: String?,
        val utmTerm: String?,
        val utmContent: String?,
        val utmSourcePlatform: String?,
        val utmCreativeFormat: String?,
        val utmMarketingTactic: String?,
        val clickId: String?,
        val displayClickId: String?,
    )

    /** The link's campaign parameters, or null when it carries none of them. */
    @JvmStatic
    fun extract(uri: Uri): Utm? {
        val v = UTM_KEYS.map { uri.getQueryParameter(it) }
        return if (v.all { it == null }) null else Utm(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10])
    }

    /** A query string ("?utm_source=...") of the campaign parameters in [params], or null when there are none. */
    @JvmStatic
    fun getUtmUrl(params: Map<String, String>?): String? {
        val utm = params?.filterKeys { it in UTM_KEYS }.orEmpty()
        if (utm.isEmpty()) return null
        val builder = Uri.Builder()
        utm.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }
}
