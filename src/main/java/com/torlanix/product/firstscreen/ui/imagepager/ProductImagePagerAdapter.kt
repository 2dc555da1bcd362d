package com.torlanix.product.firstscreen.ui.imagepager

import com.torlanix.base.views.overlapimage.OverlapImage

/** The product images of the first screen's pager row. */
class ProductImagePagerAdapter {
    /** Hears a tap on a picture: all pictures and the tapped one's position. */
    fun interface OnPagerImageClickListener {
        fun onPagerImageClick(imageList: List<OverlapImage>, position: Int)
    }
}
