package com.torlanix.base.cpdl

/** What a share link points to: a page of the shop, as a full URL or a path. */
data class DynamicLinkParameters(val link: String, val analyticsInfo: AnalyticsInfo? = null)
