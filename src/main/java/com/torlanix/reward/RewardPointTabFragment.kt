/*
 * Hosts a two-tab pager whose tab fragments are created by the pager. It loads the location reward
 * activity once its view exists. Data reaches a tab in two ways. notifyTabs serves the tabs that
 * already have views when a load ends. The child lifecycle callback serves tabs whose views appear
 * later. Both go through isLoaded.
 */
package com.torlanix.reward

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.torlanix.R
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.router.args.RewardPointTabFragmentArgs
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.base.views.toolbartab.SlidingTabLayout
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.reward.MemberRewardPointDatum
import com.torlanix.data.model.reward.RewardPointDetailDatum
import com.torlanix.reward.giftdetail.RewardGiftDetailFragment
import com.torlanix.reward.mypoint.RewardMyPointFragment
import com.torlanix.reward.mypoint.RewardRefreshPoint
import kotlinx.coroutines.launch

/**
 * A location reward activity in two tabs, my points and gifts. It loads the activity and the
 * member's points and pushes them to both tabs through [RewardDataNotifier].
 */
class RewardPointTabFragment : ActionBarFragment(), RewardRefreshPoint {
    /** A tab that shows the reward data; either value is null when it could not be loaded. */
    interface RewardDataNotifier {
        fun onRewardDataChanged(pointData: MemberRewardPointDatum?, detailData: RewardPointDetailDatum?)
    }

    private val args by lazy { RewardPointTabFragmentArgs.fromBundle(arguments) }
    private var pointData: MemberRewardPointDatum? = null
    private var detailData: RewardPointDetailDatum? = null
    /**
     * Once set, this stays true, because nothing resets it. During a reload, a tab whose view
     * appears gets the data from the previous load.
     */
    private var isLoaded = false
    // A tab whose view comes after the data gets it then.
    private val tabCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            if (isLoaded && f is RewardDataNotifier) f.onRewardDataChanged(pointData, detailData)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.reward_point_tab_layout, container, false)
        val pager = view.findViewById<ViewPager>(R.id.reward_point_pager)
        // With this behavior only the shown tab is resumed, and the other tab is kept at STARTED.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 2
            override fun getItem(position: Int): Fragment =
                if (position == 0) RewardMyPointFragment() else RewardGiftDetailFragment()
            override fun getPageTitle(position: Int): CharSequence =
                getString(if (position == 0) R.string.reward_tab_my_point else R.string.reward_tab_gift)
        }
        // recursive is false, so only the pager's own tabs trigger the callback, and fragments
        // nested inside them do not.
        childFragmentManager.registerFragmentLifecycleCallbacks(tabCallbacks, false)
        // 0 opens my points and 1 opens gifts. ViewPager clamps larger values, so 5 opens gifts.
        pager.currentItem = args.tabIndex
        view.findViewById<SlidingTabLayout>(R.id.reward_point_tabs).setViewPager(pager)
        return view
    }

    override fun onDestroyView() {
        // The callback belongs to this view's tabs, so it is removed here, and onCreateView
        // registers it again for the next view.
        childFragmentManager.unregisterFragmentLifecycleCallbacks(tabCallbacks)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarTitle(R.string.reward_point_title)
        refreshRewardPoint()
    }

    override fun refreshRewardPoint() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val root = WebApiClient.getLocationRewardPoint(NyConfigV2.getShopId(), args.activityId)
                pointData = root.memberPoint
                detailData = root.detail
            } catch (e: Exception) {
                ApiErrorHandler.handle(e)
            }
            // This runs whether or not the call succeeded, so no tab waits forever. After a failed
            // call, tabs get whatever data the fields still hold.
            isLoaded = true
            notifyTabs()
        }
    }

    /** Tabs whose views exist get the data now; the others when their views are created. */
    private fun notifyTabs() {
        // A tab without a view is skipped here and is left to tabCallbacks.
        childFragmentManager.fragments
            .filter { it.view != null }
            .filterIsInstance<RewardDataNotifier>()
            .forEach { it.onRewardDataChanged(pointData, detailData) }
    }
}
