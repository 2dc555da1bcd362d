/*
 * Lists coupons for one of two modes chosen by a fragment argument: 0 for store coupons and 1 for
 * the user's own coupons. On each resume it shows the progress bar and asks
 * StoreCouponListViewModel to fetch the coupons for that mode. The LiveData result arrives in
 * handleCouponList. For store coupons the list is first filtered through the view model using
 * PromotionSharePreferenceHelper, and then showCoupons converts it to wrappers for
 * StoreCouponListAdapter or shows a mode-specific empty state. The activity-scoped
 * CouponMainViewModel is shared with the adapter, so both can switch the main tab.
 */
package com.torlanix.module.coupon.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.data.model.php.PhpCouponList
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.module.coupon.CouponHelper
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.dagger.ComponentProvider
import com.torlanix.module.coupon.ui.CouponMainTabs
import com.torlanix.module.coupon.ui.main.CouponMainViewModel
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.views.TorlanixEmptyView
import javax.inject.Inject

class StoreCouponListFragment : RetrofitActionBarFragment() {

    private val decoration = StoreCouponListDecoration()
    // 0: store coupons, 1: my coupons
    private var type: Int = 0
    /**
     * In my-coupons mode every tap opens the detail screen; in store mode only coupons accepted by
     * CouponHelper.canNavigateToDetail do.
     */
    private val itemClickListener = object : StoreCouponListAdapter.CouponListItemClick {
        override fun onItemClick(coupon: PhpCouponItem) {
            if (type == 1 || CouponHelper.canNavigateToDetail(coupon)) {
                NyRouteDestinations.toCouponDetail(coupon.id, false).navigate(activity)
            }
        }
    }
    private lateinit var emptyView: TorlanixEmptyView
    private lateinit var adapter: StoreCouponListAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var mainViewModel: CouponMainViewModel

    private lateinit var viewModel: StoreCouponListViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.run {
            // Bundle.getInt returns 0 for a missing key, so without this argument the fragment
            // runs in store-coupon mode.
            type = getInt("com.torlanix.module.coupon.ui.my.store.coupon.type")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.coupon_list_layout, container, false).apply {
            progressBar = findViewById(R.id.coupon_list_progressbar)
            emptyView = findViewById(R.id.coupon_list_empty)
            val couponListRecyclerView = findViewById<RecyclerView>(R.id.coupon_list_recyclerview)

            // Injection has to run before the next line, because it reads the lateinit
            // viewModelFactory and would throw if that were still unset.
            ComponentProvider.getComponent().storeCouponListComponentFactory().create().inject(this@StoreCouponListFragment)
            viewModel = ViewModelProvider(this@StoreCouponListFragment, viewModelFactory).get(StoreCouponListViewModel::class.java)

            // Scoped to the activity, so every caller that gets it from the same activity shares
            // one instance.
            mainViewModel = ViewModelProvider(requireActivity()).get(CouponMainViewModel::class.java)

            adapter = StoreCouponListAdapter(requireContext(), mainViewModel)
            // The type and listener are set before the adapter is attached, so every ticket holder
            // is created with them.
            adapter.setType(type)
            adapter.setItemClickListener(itemClickListener)
            couponListRecyclerView.layoutManager = LinearLayoutManager(activity)
            couponListRecyclerView.adapter = adapter
            couponListRecyclerView.addItemDecoration(decoration)

            // The observer is tied to the view lifecycle, and results from the fetches started in
            // onResume are delivered here.
            viewModel.getCouponList().observe(viewLifecycleOwner) {
                handleCouponList(it)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs again on every resume, so the list reloads when the screen returns; showCoupons
        // hides the bar. A type other than 0 or 1 starts no fetch.
        progressBar.visibility = View.VISIBLE
        when (type) {
            0 -> {
                viewModel.fetchStoreCoupons()
            }
            1 -> {
                viewModel.fetchMyCoupons()
            }
        }
    }

    private fun handleCouponList(phpCouponList: PhpCouponList?) {
        // A null list is ignored, so nothing here hides the progress bar.
        phpCouponList?.run {
            when (type) {
                0 -> {
                    val helper = PromotionSharePreferenceHelper(requireContext())
                    // Only store coupons go through this filter; my coupons are shown straight
                    // from feed.
                    val phpCouponItemList = viewModel.filterStoreCoupons(phpCouponList, helper)
                    showCoupons(phpCouponItemList)
                }
                1 -> {
                    showCoupons(feed)
                }
            }
        }
    }

    private fun showCoupons(couponList: List<PhpCouponItem>) {
        progressBar.visibility = View.GONE
        if (hasCoupons(couponList)) {
            emptyView.hide()
            // Clearing first makes a repeated fetch replace the rows instead of appending them.
            adapter.clear()
            val items = viewModel.toCouponWrappers(couponList, type)
            adapter.addItems(items)
            // The decoration gets the wrapper count because that is what the adapter holds, not
            // the size of couponList.
            decoration.setItemCount(items.size)
        } else {
            adapter.clear()
            // Reset to zero so the decoration matches the now-empty adapter.
            decoration.setItemCount(0)
            when (type) {
                0 -> {
                    showDefaultEmptyState()
                }
                1 -> {
                    showMyCouponEmptyState()
                }
            }
        }
    }

    private fun hasCoupons(couponList: List<PhpCouponItem>?): Boolean {
        return !couponList.isNullOrEmpty()
    }

    private fun showDefaultEmptyState() = with(emptyView) {
        setTitle(R.string.coupon_list_empty_title)
        setSubTitle(com.torlanix.module.base.R.string.empty_string_please_wait)
        // The store empty state hides its button, while the my-coupons state below wires its
        // button to switch to the coupon list tab.
        hideButton()
        show()
    }

    private fun showMyCouponEmptyState() = with(emptyView) {
        setTitle(com.torlanix.module.base.R.string.empty_mycoupon_title)
        setSubTitle(com.torlanix.module.base.R.string.empty_string_limit)
        setOnEmptyBtnClickListener { onEmptyButtonClick(it) }
        show()
    }

    private fun onEmptyButtonClick(view: View) {
        mainViewModel.switchTab(CouponMainTabs.CouponList.stopByScheme, "Coupon")
    }
}
