package com.torlanix.core.model.agatha

/** One key-value event for the app's event log (AppProxyLogger). */
class AgathaEventData(val key: String, val value: String?) {
    companion object {
        @JvmStatic
        fun create(key: String, value: String?): AgathaEventData = AgathaEventData(key, value)

        @JvmStatic
        fun create(key: String, value: Boolean): AgathaEventData = AgathaEventData(key, value.toString())
    }
}
