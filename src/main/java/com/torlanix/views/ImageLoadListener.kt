package com.torlanix.views

import com.torlanix.base.utils.ImageLoader
import com.torlanix.core.analytics.crashlytics.NyCrashlytics

/** Reports an icon that could not be loaded; the loader already shows the error image. */
class ImageLoadListener : ImageLoader.Listener {
    override fun onLoadFailed(url: String, e: Exception) {
        NyCrashlytics.getInstance().log("image load failed: $url")
        NyCrashlytics.getInstance().recordException(e)
    }
}
