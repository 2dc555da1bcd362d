package com.torlanix.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.torlanix.R
import java.net.URL
import java.util.concurrent.Executors

/** Loads images from URLs into image views, off the main thread. */
class ImageLoader private constructor() {

    fun interface Listener {
        fun onLoadFailed(url: String, e: Exception)
    }

    /**
     * Shows [url] in [imageView], or [errorRes] when it cannot be loaded. The last request for a
     * view wins: an earlier one that finishes later is dropped.
     */
    fun loadImage(url: String, imageView: ImageView, @DrawableRes errorRes: Int, listener: Listener? = null) =
        load(url, imageView, errorRes, listener, false)

    /** Shows [url] in [imageView], blurred when [needBlur]; the view is cleared when it cannot be loaded. */
    fun displayImage(url: String?, imageView: ImageView, needBlur: Boolean) =
        displayImageWithPlaceholder(url, imageView, 0, 0, needBlur)

    /** Shows [placeholderRes] while [url] loads, then the image (blurred when [needBlur]) or [errorRes]. */
    fun displayImageWithPlaceholder(
        url: String?,
        imageView: ImageView,
        @DrawableRes placeholderRes: Int,
        @DrawableRes errorRes: Int,
        needBlur: Boolean,
    ) {
        imageView.setImageResource(placeholderRes)
        load(url ?: "", imageView, errorRes, null, needBlur)
    }

    private fun load(url: String, imageView: ImageView, @DrawableRes errorRes: Int, listener: Listener?, blur: Boolean) {
        imageView.setTag(TAG_KEY, url)
        executor.execute {
            val result = runCatching {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) } ?: error("not an image: $url")
                if (blur) blurred(bitmap) else bitmap
            }
            imageView.post {
                if (imageView.getTag(TAG_KEY) != url) return@post
                result.onSuccess { imageView.setImageBitmap(it) }.onFailure {
                    imageView.setImageResource(errorRes)
                    listener?.onLoadFailed(url, it as? Exception ?: RuntimeException(it))
                }
            }
        }
    }

    /** Shows [url] in [imageView]; the view is cleared when it cannot be loaded. */
    fun displayImage(url: String?, imageView: ImageView) {
        loadImage(url ?: "", imageView, 0)
    }

    /** A soft blur: the picture shrunk to an eighth and scaled back up with filtering. */
    private fun blurred(bitmap: Bitmap): Bitmap {
        val small = Bitmap.createScaledBitmap(bitmap, maxOf(1, bitmap.width / 8), maxOf(1, bitmap.height / 8), true)
        return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
    }

    companion object {
        private val TAG_KEY = R.id.image_loader_url
        private val executor = Executors.newFixedThreadPool(2)
        private val instance = ImageLoader()

        @JvmStatic
        fun getInstance(context: Context?): ImageLoader = instance

        @JvmStatic
        fun from(context: Context): ImageLoader = instance
    }
}
