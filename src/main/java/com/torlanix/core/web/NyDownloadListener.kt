package com.torlanix.core.web

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.DownloadListener
import android.webkit.URLUtil

/**
 * Saves a web page's downloads with the system download manager. Links to a host in [blockedDomains]
 * (or a subdomain of one) are not downloaded.
 */
class NyDownloadListener(
    private val context: Context,
    private val blockedDomains: List<String>,
    private val onDownloadStart: () -> Unit,
    private val onDownloadError: (Throwable) -> Unit,
) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val host = Uri.parse(url).host?.lowercase() ?: return
        if (blockedDomains.any { host == it.lowercase() || host.endsWith("." + it.lowercase()) }) return
        try {
            val request = DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimetype)
                .addRequestHeader("User-Agent", userAgent)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, contentDisposition, mimetype),
                )
            (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            onDownloadStart()
        } catch (e: Exception) {
            onDownloadError(e)
        }
    }
}
