package com.torlanix.module.coupon.ui.main

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.base.router.args.coupon.CouponMainActivityV2Arg
import com.torlanix.base.router.args.coupon.CouponMainTabEnum
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.ui.CouponMainTabs
import com.torlanix.module.coupon.ui.store.StoreCouponListFragment

/**
 * The coupon centre: shows the tab it is opened at and the tabs its pages switch to. The store
 * coupon list serves the coupon-list and store tabs; the collected tab lists the member's store coupons.
 */
class CouponMainActivityV2 : NyBaseDrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_main_activity_v2)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.coupon_main_title)
        ViewModelProvider(this).get(CouponMainViewModel::class.java).tab.observe(this) { show(it.tab) }
        if (savedInstanceState == null) show(CouponMainActivityV2Arg.fromBundle(intent.extras ?: Bundle()).tab)
    }

    private fun show(tab: CouponMainTabEnum) {
        val type = if (tab == CouponMainTabEnum.CollectedCouponList) 1 else 0
        val fragment = StoreCouponListFragment().apply {
            arguments = Bundle().apply { putInt("com.torlanix.module.coupon.ui.my.store.coupon.type", type) }
        }
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment, CouponMainTabs.values().first { it.tab == tab }.stopByScheme).commit()
    }
}
