package com.torlanix.base.cpdl

/** The campaign labels (utm source, medium, campaign, and optional term and content) a share link carries. */
data class AnalyticsInfo(
    val source: String,
    val medium: String,
    val campaign: String,
    val term: String? = null,
    val content: String? = null,
)
