/*
 * Stacks images inside a FrameLayout: setup adds a base ImageView, then one ImageView per
 * non-empty overlap URL, each later child drawn over the earlier ones. All layers share the data's
 * scale type and blur flag. Every URL passes through StringUtils.formatUrl before ImageLoader
 * displays it, and only overlap layers are loaded with the placeholder drawables.
 */
package com.torlanix.base.views.overlapimage

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.StringUtils
import com.torlanix.module.base.R

class OverlapImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private fun loadImage(url: String, imageView: ImageView, needBlur: Boolean) {
        ImageLoader.getInstance(imageView.context).displayImage(StringUtils.formatUrl(url), imageView, needBlur)
    }

    private fun loadImageWithPlaceholder(url: String, imageView: ImageView, needBlur: Boolean) {
        ImageLoader
            .getInstance(imageView.context)
            .displayImageWithPlaceholder(
                StringUtils.formatUrl(url),
                imageView,
                R.drawable.bg_transparent,
                R.drawable.bg_transparent,
                needBlur
            )
    }

    /**
     * Each call adds new children without removing existing ones, so calling setup twice stacks a
     * second set of layers over the first.
     */
    fun setup(data: OverlapImage) {
        val mainImageView = ImageView(context)
        mainImageView.scaleType = data.scaleType
        loadImage(data.imageUrl, mainImageView, data.needBlur)
        addView(mainImageView)

        // Empty URLs are dropped here, so an empty overlap list leaves only the base image.
        data.overlapImageUrls
            .filter { it.isNotEmpty() }
            .forEach {
                val blurImageView = ImageView(context)
                loadImageWithPlaceholder(it, blurImageView, data.needBlur)
                blurImageView.scaleType = data.scaleType
                addView(blurImageView)
            }
    }
}
