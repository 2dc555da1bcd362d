package com.torlanix.base.screenshotdetect

import android.app.Activity
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * Detects screenshots through new images in the media store, which needs READ_MEDIA_IMAGES
 * (READ_EXTERNAL_STORAGE before Android 13: PermissionHelperV2.readMediaImagesPermission).
 */
class ScreenshotDetector(
    private val activity: Activity,
    private val listener: DetectListener,
) {
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (uri?.toString()?.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()) == true) {
                listener.onDetected()
            }
        }
    }
    private var watching = false

    fun start() {
        if (watching || !isEnable()) return
        activity.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
        watching = true
    }

    fun stop() {
        if (!watching) return
        activity.contentResolver.unregisterContentObserver(observer)
        watching = false
    }

    companion object {
        /** The media store can be watched on every Android version the app runs on, with the permission above. */
        @JvmStatic
        fun isEnable(): Boolean = true
    }
}
