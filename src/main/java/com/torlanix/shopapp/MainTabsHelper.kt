package com.torlanix.shopapp

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.torlanix.base.utils.CategoryType
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.toolbartab.SlidingTabLayout
import com.torlanix.category.SalePageListFragment
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.shopinfo.ShopIntroduction
import com.torlanix.module.hotsale.HotSaleRankingFragment
import com.torlanix.module.promotion.ui.list.PromoteTabFragment
import com.torlanix.web.WebViewWithControlsFragment

/** The shop home's tabs, as NyConfigV2.getShopHomeTabMap() lists them, in the pager adapter. */
class MainTabsHelper(private val adapter: MainPagerAdapter) {

    enum class MainTabType {
        Home, SalePageList, HotSaleRanking, InfoModule, FacebookPage, Location, PromotionList, CmsCustomPage1, CmsCustomPage2
    }

    /**
     * The screen of each tab, from what the shop's settings give: the category list of its
     * SalePageList category, and the FacebookPage and custom pages as web pages of their URLs. A tab
     * whose target the settings don't give, and the CMS home, info module and location tabs (their
     * screens are not in the app), are left out.
     */
    private fun newFragment(type: MainTabType): (() -> Fragment)? {
        val setting = NyConfigV2.getShopHomeTabSetting()
        return when (type) {
            MainTabType.SalePageList -> setting.salePageListCategoryId?.let { categoryId ->
                { SalePageListFragment.newInstanceFromMainTab(categoryId, CategoryType.Shop) }
            }
            MainTabType.HotSaleRanking -> ::HotSaleRankingFragment
            MainTabType.PromotionList -> ::PromoteTabFragment
            MainTabType.FacebookPage -> setting.facebookPageUrl?.let(::webPage)
            MainTabType.CmsCustomPage1 -> setting.cmsCustomPage1Url?.let(::webPage)
            MainTabType.CmsCustomPage2 -> setting.cmsCustomPage2Url?.let(::webPage)
            MainTabType.Home, MainTabType.InfoModule, MainTabType.Location -> null
        }
    }

    /** A web page in the tab; its title stays the home's. */
    private fun webPage(url: String): () -> Fragment = {
        WebViewWithControlsFragment().apply {
            arguments = bundleOf("com.torlanix.extra.url" to url, "com.torlanix.extra.ismodifytitle" to false)
        }
    }

    /** Sets the tabs once the shop introduction is there; unknown tab types are skipped. */
    fun updateTabs(shopIntroduction: ShopIntroduction) {
        val pages = NyConfigV2.getShopHomeTabMap().mapNotNull { (key, title) ->
            val type = MainTabType.entries.firstOrNull { it.name == key } ?: return@mapNotNull null
            MainPagerAdapter.Page(type, title, newFragment(type) ?: return@mapNotNull null)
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
