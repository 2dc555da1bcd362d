package com.torlanix.base.views.overlapimage

import android.widget.ImageView

/**
 * One picture of an image pager; [imageUrl] is scheme-less ("//host/path"). [overlapImageUrls] are
 * drawn over it in order, all with [scaleType], and blurred when [needBlur].
 */
class OverlapImage(
    val imageUrl: String,
    val overlapImageUrls: List<String> = emptyList(),
    val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER,
    val needBlur: Boolean = false,
)
