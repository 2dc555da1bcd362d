package com.torlanix.base.cpdl

/** What a share link points to: a page of the shop, as a full URL or a path, with its labels and preview. */
data class DynamicLinkParameters(val link: String, val analyticsInfo: AnalyticsInfo? = null, val socialMetaTag: SocialMetaTag? = null)
