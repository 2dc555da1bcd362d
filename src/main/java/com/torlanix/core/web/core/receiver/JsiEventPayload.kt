package com.torlanix.core.web.core.receiver

import com.google.gson.JsonElement

/** The JSON a page sends through the bridge: {"eventType": ..., "data": {...}, "requestCode": ...}. */
data class JsiEventPayload(
    val eventType: String?,
    val data: JsonElement?,
    val requestCode: String?,
)
