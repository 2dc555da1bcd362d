package com.torlanix.shopapp

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.toolbartab.SlidingTabLayout
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.shopinfo.ShopIntroduction

/** The shop home's tabs, as NyConfigV2.getShopHomeTabMap() lists them, in the pager adapter. */
class MainTabsHelper(private val adapter: MainPagerAdapter) {

    enum class MainTabType {
        Home, SalePageList, HotSaleRanking, InfoModule, FacebookPage, Location, PromotionList, CmsCustomPage1, CmsCustomPage2
    }

    /**
     * The fragment of each tab type. The CMS home and custom pages, the info module, the Facebook
     * page and the location tabs have no screen in the app yet, so they are left out.
     */
    private val fragmentClassNames = mapOf(
        // SalePageList is left out too: SalePageListFragment.newInstanceFromMainTab needs a category id, which
        // the shop config does not give for the tab.
        MainTabType.HotSaleRanking to "com.torlanix.module.hotsale.HotSaleRankingFragment",
        MainTabType.PromotionList to "com.torlanix.module.promotion.ui.list.PromoteTabFragment",
    )

    /**
     * Sets the tabs once the shop introduction is there. Only tabs whose fragment class is in the
     * app are shown; unknown tab types are skipped.
     */
    fun updateTabs(shopIntroduction: ShopIntroduction) {
        val classLoader = MainTabsHelper::class.java.classLoader
        val pages = NyConfigV2.getShopHomeTabMap().mapNotNull { (key, title) ->
            val type = MainTabType.entries.firstOrNull { it.name == key } ?: return@mapNotNull null
            val className = fragmentClassNames[type] ?: return@mapNotNull null
            runCatching { FragmentFactory.loadFragmentClass(classLoader!!, className) }.getOrNull() ?: return@mapNotNull null
            MainPagerAdapter.Page(type, title, className)
        }
        adapter.setPages(pages)
    }

    fun getTabCount(): Int = adapter.count

    fun getTabType(position: Int): MainTabType? = adapter.getPage(position)?.type

    fun getFragment(position: Int): Fragment? = adapter.getFragment(position)

    /** Marks the selected tab in the shop's theme colour. */
    fun setupTabLayout(tabLayout: SlidingTabLayout) {
        tabLayout.setSelectedIndicatorColors(CmsColor.getInstance().getThemeColor())
    }
}
