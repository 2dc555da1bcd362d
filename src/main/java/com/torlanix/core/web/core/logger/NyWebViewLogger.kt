package com.torlanix.core.web.core.logger

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Passes a log entry on (changed or not), or drops it (null). */
fun interface NyWebViewLogFilter {
    fun filter(entry: String): String?
}

/**
 * The web view's debug log (god mode): page loads and console messages, each run through the
 * filters in turn and written with the log style; [liveLog] holds them for the debug page.
 */
class NyWebViewLogger {
    private val entries = mutableListOf<String>()
    private val filters = mutableListOf<NyWebViewLogFilter>()
    private var style: (String) -> String = { it }
    private var auth: String? = null
    private val _liveLog = MutableLiveData<List<String>>(emptyList())
    val liveLog: LiveData<List<String>> get() = _liveLog

    fun setLogStyle(style: (String) -> String) {
        this.style = style
    }

    fun addLogFilter(filter: NyWebViewLogFilter) {
        filters.add(filter)
    }

    /** The member's session the log is for; shown at the log's top. */
    fun setAuth(auth: String?) {
        this.auth = auth
        publish()
    }

    fun log(message: String) {
        val entry = filters.fold(message as String?) { e, f -> e?.let(f::filter) } ?: return
        entries.add(style(entry))
        publish()
    }

    private fun publish() {
        _liveLog.postValue(listOf("AUTH: ${auth.orEmpty()}") + entries)
    }
}
