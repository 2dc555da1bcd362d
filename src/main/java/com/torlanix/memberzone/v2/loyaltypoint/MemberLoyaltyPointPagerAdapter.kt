/*
 * Holds the pages as ready-made views. It hands each one to ViewPager by adding it to the
 * container, takes it out on destroy, and keeps the view in the list for reuse.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.torlanix.R

/** The two pages of the loyalty point page, in the order added: transactions, then valid points. */
class MemberLoyaltyPointPagerAdapter : PagerAdapter() {
    private val pages = mutableListOf<View>()

    fun addView(view: View?) {
        // A null view is skipped, which shifts the later pages: whatever page is added first
        // always gets the transaction title.
        view?.let { pages.add(it) }
    }

    override fun getCount() = pages.size

    /**
     * instantiateItem returns the page view itself as the key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        pages[position].also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getPageTitle(position: Int): CharSequence = pages[position].context.getString(
        if (position == 0) R.string.member_loyalty_point_tab_transaction else R.string.member_loyalty_point_tab_valid_point
    )
}
