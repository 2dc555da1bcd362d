/*
 * Backs the notification centre's pager, which asks getCount and getItem. The fragment manager's
 * factory builds each page's fragment from the PagerWrapper's class name and gives it that page's
 * bundle as arguments. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen.
 */
package com.torlanix.notify

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** The notification centre's pages, each fragment made from its class name with its arguments. */
class NotifyFragmentPageAdapter(
    private val context: Context?,
    private val fm: FragmentManager,
    private val pages: List<PagerWrapper>,
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment {
        val page = pages[position]
        // With no context, the adapter's own class loader loads the page's fragment class.
        val classLoader = context?.classLoader ?: javaClass.classLoader!!
        return fm.fragmentFactory.instantiate(classLoader, page.fragmentClassName).apply { arguments = page.bundle }
    }

    override fun getPageTitle(position: Int): CharSequence = pages[position].getTitle()
}
