package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewFlipper
import androidx.viewpager.widget.ViewPager

/** Flips through its pages (a promotion banner); sits in a page pager ([setParentViewPager]). */
class BannerViewFlipper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {
    private var parentViewPager: ViewPager? = null

    fun setParentViewPager(pager: ViewPager?) {
        parentViewPager = pager
    }

    /** Room under the pages for the page indicator, in dp. */
    fun setIndicatorPaddingBottom(dp: Float) {
        setPadding(paddingLeft, paddingTop, paddingRight, (dp * resources.displayMetrics.density).toInt())
    }
}
