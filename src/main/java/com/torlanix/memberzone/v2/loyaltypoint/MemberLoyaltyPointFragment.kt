/*
 * Hosts the loyalty-point screen. When the view is created, it builds the service, manager, view
 * and presenter, links the view and presenter, and gives the view a load-more scroll listener that
 * calls back into this fragment. Each resume logs a page view and asks the presenter for a
 * non-refresh load, and load-more callbacks are forwarded to the view. An action-bar item opens
 * the member level description.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.createIconFontDrawable
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.utils.ActivityNavUtils

class MemberLoyaltyPointFragment : RetrofitActionBarFragment(), NewLoadMoreScrollListener.Loadable {
    lateinit var presenter: MemberLoyaltyPointPresenter
    lateinit var mvpView: MemberLoyaltyPointView

    fun finishActivity() {
        requireActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        setActionBarTitle(R.string.memberzone_loyalty_point)
        inflater.inflate(R.menu.member_level_menu, menu)
        // Replaces the menu icon with an icon-font question mark tinted in the configured
        // action-bar icon color.
        menu.findItem(R.id.action_member_level_desc).icon =
            createIconFontDrawable(
                context = requireContext(),
                iconNameResId = com.torlanix.module.base.R.string.ico_question,
                iconColor = CmsColor.getInstance().getActionBarIconColor(),
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.member_loyalty_point_layout, container, false)
        val loadMoreScrollListener = NewLoadMoreScrollListener(this)
        // A fresh service, manager and presenter are built each time the view is created, so
        // manager state such as the selected card does not survive view recreation.
        val memberLoyaltyPointService = MemberLoyaltyPointService()
        val memberLoyaltyPointManager = MemberLoyaltyPointManager(
            memberLoyaltyPointService
        )
        mvpView = MemberLoyaltyPointView(view, this, loadMoreScrollListener)
        presenter = MemberLoyaltyPointPresenter(memberLoyaltyPointManager, mvpView, mCompositeDisposableHelper)
        mvpView.setPresenter(presenter)
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_member_level_desc) {
            ActivityNavUtils.memberLevelDescriptionRoute().navigate(context)
        }
        // Every item is reported as handled, not only the description item.
        return true
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.getInstance().trackPageLoad(
            getString(com.torlanix.module.base.R.string.fa_loyalty_point_center),
            null, null
        )
        // Runs on every resume, so returning to the screen reloads all data.
        presenter.loadData(false)
    }

    override fun onLoadMore() {
        mvpView.loadMoreTransactions()
    }
}
