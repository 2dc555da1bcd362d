package com.torlanix.core.web.core

/** Told each URL the web view starts to load (payment results come back as such loads). */
fun interface WebRequestListener {
    fun onRequest(url: String)
}
