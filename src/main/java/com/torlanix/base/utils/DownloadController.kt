/*
 * Queues the configured APK URL with the system DownloadManager, which saves the file in public
 * Downloads and notifies when it is done.
 */
package com.torlanix.base.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.torlanix.core.global.config.NyConfigV2

/** Downloads the shop's own APK (for installs outside Google Play) through the system's downloader. */
class DownloadController(private val context: Context) {
    fun startDownload() {
        val url = NyConfigV2.getAndroidApkDownloadUrl()
        // When no URL is configured, nothing is queued.
        if (url.isEmpty()) return
        // The file is named after the URL's last path segment, so …/files/shop.apk is saved as
        // shop.apk, or as app.apk when there is no segment.
        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).lastPathSegment ?: "app.apk")
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
