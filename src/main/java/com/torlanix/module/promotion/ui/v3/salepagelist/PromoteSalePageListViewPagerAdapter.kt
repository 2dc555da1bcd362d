/*
 * Maps the promotion groups to one tab fragment each and builds the tab titles from per-tab basket
 * counts. Neither setGroups nor setItemCount notifies anything, so the owner must refresh the
 * pager and the tabs itself.
 */
package com.torlanix.module.promotion.ui.v3.salepagelist

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torlanix.data.model.promotion.v3.PromotionEngineGroup

/** One page per promotion group; a tab's title counts the basket items added from it. */
class PromoteSalePageListViewPagerAdapter(private val host: Fragment) : FragmentStateAdapter(host) {
    /** A tab's title, colour and tag. */
    data class TabWrapper(val title: String, val colorCode: String, val tag: String?)

    private var groups: List<PromotionEngineGroup> = emptyList()
    private val itemCounts = mutableMapOf<String, Int>()

    /** The tab fragments now created (found again by their tab id). */
    val fragments: List<PromoteSalePageListFragment>
        get() = host.childFragmentManager.fragments.filterIsInstance<PromoteSalePageListFragment>()

    /**
     * A group with a count of 3 shows as "Title (3)"; a count of 0, or none at all, shows the bare
     * title.
     */
    val fragmentWrappers: List<TabWrapper>?
        get() = groups.map { g ->
            val count = itemCounts[g.groupId] ?: 0
            TabWrapper(if (count > 0) "${g.title} ($count)" else g.title, g.colorCode, g.tag)
        }

    fun setGroups(groups: List<PromotionEngineGroup>) {
        this.groups = groups
    }

    fun resetItemCounts() = itemCounts.clear()

    fun setItemCount(tabId: String, count: Int) {
        itemCounts[tabId] = count
    }

    /**
     * Only fragments present in the host's child fragment manager can be found; any other tab id
     * gives null.
     */
    fun findFragment(tabId: String): PromoteSalePageListFragment? = fragments.firstOrNull { it.tabId == tabId }

    override fun getItemCount() = groups.size

    /**
     * Ids come from the group id's hash, and containsItem checks the same hash, so a tab keeps its
     * fragment when the groups move.
     */
    override fun getItemId(position: Int) = groups[position].groupId.hashCode().toLong()

    override fun containsItem(itemId: Long) = groups.any { it.groupId.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment = PromoteSalePageListFragment.newInstance(groups[position].groupId)
}
