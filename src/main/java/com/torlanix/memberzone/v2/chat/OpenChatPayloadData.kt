package com.torlanix.memberzone.v2.chat

import com.google.gson.Gson
import com.google.gson.JsonElement

/** The data of a page's "OpenLiveChat" event: the chat platform and the query for the chat page. */
data class OpenChatPayloadData(
    val platform: String?,
    val queryParams: Map<String, String>?,
) {
    companion object {
        /** Null for missing or unreadable data. */
        fun from(data: JsonElement?): OpenChatPayloadData? =
            data?.let { runCatching { Gson().fromJson(it, OpenChatPayloadData::class.java) }.getOrNull() }
    }
}
