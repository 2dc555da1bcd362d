package com.torlanix.product.firstscreen.ui.imagepager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.torlanix.R
import com.torlanix.base.views.overlapimage.OverlapImage
import com.torlanix.base.views.overlapimage.OverlapImageView

/**
 * The product images of the first screen's pager row, each an [OverlapImageView] over a plain
 * placeholder (which is all a page without pictures shows); a tap reports the tapped picture.
 */
class ProductImagePagerAdapter(
    private val images: List<OverlapImage>,
    private val clickListener: OnPagerImageClickListener?,
) : PagerAdapter() {
    /** Hears a tap on a picture: all pictures and the tapped one's position. */
    fun interface OnPagerImageClickListener {
        fun onPagerImageClick(imageList: List<OverlapImage>, position: Int)
    }

    override fun getCount(): Int = maxOf(images.size, 1)

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = OverlapImageView(container.context).apply { setBackgroundResource(R.drawable.product_image_placeholder) }
        images.getOrNull(position)?.let { image ->
            page.setup(image)
            page.setOnClickListener { clickListener?.onPagerImageClick(images, position) }
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
