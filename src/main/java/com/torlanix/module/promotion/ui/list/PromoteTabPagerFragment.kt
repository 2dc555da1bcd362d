/*
 * Builds a tab strip above a swipeable pager whose pages are fragments created by class name from
 * the tabs list. Subclasses call addTab for each page and then notifyTabChanges. The adapter reads
 * the same list for its page count and class names, and the mediator reads it for the titles. Page
 * selections are passed to the open onPageSelected hook. progressBar sits centred over the pager
 * and stays hidden until a subclass shows it.
 */
package com.torlanix.module.promotion.ui.list

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** Tabs over a pager of fragments created by class name; subclasses add the tabs. */
open class PromoteTabPagerFragment : Fragment() {
    private class Tab(val title: String, val className: String)

    private val tabs = mutableListOf<Tab>()
    lateinit var tabLayout: TabLayout
    lateinit var progressBar: ProgressBar
    private lateinit var viewPager: ViewPager2
    /**
     * FragmentStateAdapter tags each page fragment "f" plus its item id, which by default is its
     * position; getFragmentAt looks pages up by that tag.
     */
    private lateinit var adapter: FragmentStateAdapter

    val tabCount: Int get() = tabs.size
    /**
     * Reads the pager, so it works only after onCreateView has run.
     */
    val currentTabIndex: Int get() = viewPager.currentItem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        tabLayout = TabLayout(context).apply { tabMode = TabLayout.MODE_FIXED }
        viewPager = ViewPager2(context)
        progressBar = ProgressBar(context).apply { visibility = View.GONE }
        adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabs.size
            // The fragment factory builds the page from its class name, so each page class needs a
            // public no-argument constructor.
            override fun createFragment(position: Int): Fragment =
                childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader, tabs[position].className)
        }
        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = this@PromoteTabPagerFragment.onPageSelected(position)
        })
        // Titles come from tabs by position, and the mediator rebuilds the strip when the adapter
        // reports changes.
        TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.text = tabs[position].title }.attach()
        val pages = FrameLayout(context).apply {
            addView(viewPager)
            addView(progressBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Zero height with weight 1 lets the pages take all the height that the tab strip
            // leaves.
            addView(pages, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /**
     * Adding a tab alone shows nothing; call notifyTabChanges afterwards, and only once
     * onCreateView has created the adapter.
     */
    fun addTab(title: String, className: String) {
        tabs.add(Tab(title, className))
    }

    /** Refreshes the pager and the tab strip after tabs were added. */
    fun notifyTabChanges() {
        adapter.notifyDataSetChanged()
    }

    /** The page fragment at this position, once the pager has created it. */
    fun getFragmentAt(position: Int): Fragment? = childFragmentManager.findFragmentByTag("f${adapter.getItemId(position)}")

    open fun onPageSelected(position: Int) {}
}
