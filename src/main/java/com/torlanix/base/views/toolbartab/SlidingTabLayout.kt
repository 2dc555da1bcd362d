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

    /** Tabs are made from this layout, the title going into its text view [textViewId]. */
    fun setCustomTabView(layoutResId: Int, textViewId: Int) {
        tabLayoutId = layoutResId
        tabTextViewId = textViewId
    }

    private var tabLayoutId = 0
    private var tabTextViewId = 0

    fun getTabCount(): Int = strip.childCount

    /** Builds one tab per page of the pager's adapter and follows its page changes. */
    fun setViewPager(viewPager: ViewPager?) {
        val pager = viewPager ?: return
        this.viewPager?.removeOnPageChangeListener(internalListener)
        this.viewPager = pager
        strip.removeAllViews()
        val adapter = pager.adapter ?: return
        val padding = (12 * resources.displayMetrics.density).toInt()
        for (position in 0 until adapter.count) {
            val tab = if (tabLayoutId == 0) TextView(context) else android.view.LayoutInflater.from(context).inflate(tabLayoutId, strip, false)
            strip.addView(tab)
            ((if (tabTextViewId != 0) tab.findViewById<TextView>(tabTextViewId) else null) ?: tab as TextView).apply {
                text = adapter.getPageTitle(position)
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                setOnClickListener { pager.currentItem = position }
            }
        }
        pager.addOnPageChangeListener(internalListener)
        select(pager.currentItem)
    }

    /** The tab view of [position], or null before setViewPager. */
    fun getTabView(position: Int): android.view.View? = strip.getChildAt(position)

    private fun select(position: Int) {
        for (i in 0 until strip.childCount) {
            strip.getChildAt(i).let { tab -> ((if (tabTextViewId != 0) tab.findViewById<TextView>(tabTextViewId) else null) ?: tab as TextView).setTextColor(if (i == position) indicatorColor else Color.GRAY) }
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
