package com.torlanix.base.screenshotdetect

import android.os.Build

/** Detects screenshots through new images in the media store, which needs READ_MEDIA_IMAGES. */
class ScreenshotDetector {
    companion object {
        /** READ_MEDIA_IMAGES exists from Android 13 (API 33); earlier devices are not watched. */
        @JvmStatic
        fun isEnable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }
}
