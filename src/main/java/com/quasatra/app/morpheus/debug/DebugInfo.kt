package com.quasatra.app.morpheus.debug

/** What a page's debug panel sends to the host app: a message and its details. */
data class DebugInfo(
    val message: String,
    val data: Map<String, String> = emptyMap(),
)
