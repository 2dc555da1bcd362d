package com.torlanix.base.views.toolbartab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * A scrollable strip of text tabs, one per page of a ViewPager (its page titles). Tapping a tab
 * selects the page; the selected tab is drawn in the indicator colour.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private val strip = LinearLayout(context).also { addView(it) }
    private var viewPager: ViewPager? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var indicatorColor = Color.BLACK

    init {
        isHorizontalScrollBarEnabled = false
    }

    /** Told of the pager's page changes once setViewPager has been called. */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        pageChangeListener = listener
    }

    fun setSelectedIndicatorColors(vararg colors: Int) {
        indicatorColor = colors.firstOrNull() ?: Color.BLACK
        viewPager?.let { select(it.currentItem) }
    }

    /** Builds one tab per page of the pager's adapter and follows its page changes. */
    fun setViewPager(pager: ViewPager) {
        viewPager?.removeOnPageChangeListener(internalListener)
        viewPager = pager
        strip.removeAllViews()
        val adapter = pager.adapter ?: return
        val padding = (12 * resources.displayMetrics.density).toInt()
        for (position in 0 until adapter.count) {
            strip.addView(TextView(context).apply {
                text = adapter.getPageTitle(position)
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                setOnClickListener { pager.currentItem = position }
            })
        }
        pager.addOnPageChangeListener(internalListener)
        select(pager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until strip.childCount) {
            (strip.getChildAt(i) as TextView).setTextColor(if (i == position) indicatorColor else Color.GRAY)
        }
        strip.getChildAt(position)?.let { smoothScrollTo(it.left, 0) }
    }

    private val internalListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            pageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            select(position)
            pageChangeListener?.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            pageChangeListener?.onPageScrollStateChanged(state)
        }
    }
}
