/*
 * Shows promotions as a tab pager. The "newest" and "coming to end" tabs always appear, and
 * member-loyalty and region tabs are added when the server's tab list contains those types. A
 * liveData block requests the tab list once it is first observed. onActivityCreated observes it
 * with the view lifecycle, so each new view receives the latest list in setupTabs. Analytics for
 * the visible tab go out from onPageSelected only after onViewStateRestored has set stateRestored.
 * onResume sends them again for the current tab.
 */
package com.torlanix.module.promotion.ui.list

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.appcompat.IActionBarFragment
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.promotion.PromotionTab
import com.torlanix.data.model.promotion.PromotionTabType
import com.torlanix.module.promotion.R
import com.torlanix.module.base.R as BaseR

class PromoteTabFragment : PromoteTabPagerFragment() {

    /**
     * If the request fails, nothing is emitted, so setupTabs does not run and no tabs are added.
     * The error goes to ApiErrorHandler.
     */
    private val promotionTabs: LiveData<List<PromotionTab>> =
        liveData {
            try {
                val tab = WebApiClient.getPromotionTabs(NyConfigV2.getShopId())
                // Missing data or a missing tab list becomes an empty list, which leaves only the
                // two fixed tabs.
                emit(tab.data?.tabList.orEmpty())
            } catch (ex: Throwable) {
                ApiErrorHandler.handle(ex)
            } finally {
                // Runs after both success and failure, so the spinner is always hidden once the
                // request ends.
                tabsRequestFinished = true
                progressBar.visibility = View.GONE
            }
        }
    /**
     * Gates all analytics in onPageSelected. It is set in onViewStateRestored and never cleared.
     */
    private var stateRestored: Boolean = false

    /**
     * Set once the tab request has finished, so a recreated view does not show the spinner again.
     */
    private var tabsRequestFinished: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Opened on its own (by its URL) the list titles its page; as a home tab the main screen's bar stays.
        if (parentFragment == null) (activity as? IActionBarFragment)?.setActionBarTitleResource(R.string.promotion_discount_actionbar_title)
        // Shows the spinner only while the request is still running, so a recreated view does not
        // show it again once the result is in.
        progressBar.visibility = if (tabsRequestFinished) View.GONE else View.VISIBLE
        tabLayout.setSelectedTabIndicatorColor(CmsColor.getInstance().getThemeColor())
        tabLayout.setTabTextColors(CmsColor.getInstance().getDefaultTextColor(), CmsColor.getInstance().getThemeColor())
        // Observing with the view's lifecycle removes the observer when the view is destroyed, and
        // a later view gets the last emitted list.
        promotionTabs.observe(viewLifecycleOwner, ::setupTabs)
    }

    /**
     * Adds tabs in a fixed order: newest, coming to end, then loyalty and region. Only the first
     * entry of each optional type is used, and a null list adds only the fixed tabs.
     */
    private fun setupTabs(additionalTabs: List<PromotionTab>?) {
        addTab(getString(R.string.promotion_discount_header_newest), PromotionDiscountNewestListFragment::class.java.name)
        addTab(
            getString(R.string.promotion_discount_header_coming_to_end),
            PromotionDiscountComingToEndListFragment::class.java.name,
        )
        additionalTabs?.find { it.type == PromotionTabType.CrmMemberTierTotalPrice }?.let {
            addTab(it.text, PromotionDiscountCrmLoyaltyFragment::class.java.name)
        }
        additionalTabs?.find { it.type == PromotionTabType.Region }?.let {
            addTab(it.text, PromotionRegionDiscountListFragment::class.java.name)
        }
        notifyTabChanges()

        // Reports the tab that is current once the tabs exist. This does nothing until
        // stateRestored is true.
        val tabIndex = currentTabIndex
        onPageSelected(tabIndex)
    }

    /**
     * Chooses analytics events by the class of the fragment at the given position. Tabs of any
     * other class send nothing.
     */
    override fun onPageSelected(position: Int) {
        if (stateRestored) {
            val fragment = getFragmentAt(position)
            if (fragment is PromotionDiscountNewestListFragment) {
                AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(
                    getString(BaseR.string.ga_category_promotion_discount_list),
                    getString(BaseR.string.ga_action_promotion_discount_list_change_tab),
                    getString(BaseR.string.ga_label_promotion_discount_list_newest_tab),
                )
                AnalyticsManager.getInstance().trackPageLoad(
                    getString(BaseR.string.fa_promotion_list),
                    getString(R.string.promotion_discount_actionbar_title),
                    getString(BaseR.string.fa_promotion_list_tab_new),
                )
                AnalyticsManager.getInstance().trackContentSelect(
                    getString(BaseR.string.fa_promotion_list_item),
                    null,
                    getString(BaseR.string.fa_promotion_list_item_latest),
                    getString(BaseR.string.fa_promotion_list),
                    null,
                    null,
                )
            } else if (fragment is PromotionDiscountComingToEndListFragment) {
                AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(
                    getString(BaseR.string.ga_category_promotion_discount_list),
                    getString(BaseR.string.ga_action_promotion_discount_list_change_tab),
                    getString(BaseR.string.ga_label_promotion_discount_list_coming_to_end_tab),
                )
                AnalyticsManager.getInstance().trackPageLoad(
                    getString(BaseR.string.fa_promotion_list),
                    getString(R.string.promotion_discount_actionbar_title),
                    getString(BaseR.string.fa_promotion_list_tab_come_to_end),
                )
                AnalyticsManager.getInstance().trackContentSelect(
                    getString(BaseR.string.fa_promotion_list_item),
                    null,
                    getString(BaseR.string.fa_promotion_list_item_ending_soon),
                    getString(BaseR.string.fa_promotion_list),
                    null,
                    null,
                )
            } else if (fragment is PromotionDiscountCrmLoyaltyFragment) {
                AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(
                    getString(BaseR.string.ga_category_promotion_discount_list),
                    getString(BaseR.string.ga_action_promotion_discount_list_change_tab),
                    getString(BaseR.string.ga_label_promotion_discount_list_member_loyalty_tab),
                )
                AnalyticsManager.getInstance().trackPageLoad(
                    getString(BaseR.string.fa_promotion_list),
                    getString(R.string.promotion_discount_actionbar_title),
                    getString(BaseR.string.fa_promotion_list_tab_crm),
                )
                AnalyticsManager.getInstance().trackContentSelect(
                    getString(BaseR.string.fa_promotion_list_item),
                    null,
                    getString(BaseR.string.fa_promotion_list_item_member_exclusive),
                    getString(BaseR.string.fa_promotion_list),
                    null,
                    null,
                )
            } else if (fragment is PromotionRegionDiscountListFragment) {
                // The region tab sends only a page-load event, with no change-tab or
                // content-select events.
                AnalyticsManager.getInstance().trackPageLoad(
                    getString(BaseR.string.fa_promotion_list),
                    getString(R.string.promotion_discount_actionbar_title),
                    getString(BaseR.string.fa_promotion_list_tab_region),
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Without tabs there is no current page to report. When there are tabs, coming back to the
        // screen sends the current tab's events again.
        if (tabCount > 0) {
            onPageSelected(currentTabIndex)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // From this point on, page selections produce analytics.
        stateRestored = true
    }
}
