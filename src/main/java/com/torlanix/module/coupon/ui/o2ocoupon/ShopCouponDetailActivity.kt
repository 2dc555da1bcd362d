/*
 * Hosts the shop coupon detail screen: on a fresh start it reads the coupon id and the take-direct
 * flag from the launching intent and places the detail fragment in the content frame.
 */
package com.torlanix.module.coupon.ui.o2ocoupon

import android.os.Bundle
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.module.coupon.R

/** Hosts the shop (O2O) coupon detail; its extras (coupon id, take-direct) are the fragment's arguments. */
class ShopCouponDetailActivity : NyBaseDrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_main_activity_v2)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment it already has; missing extras give id 0 and false.
        if (savedInstanceState == null) {
            val extras = intent.extras ?: Bundle()
            val fragment = ShopCouponDetailFragment.newInstance(extras.getLong("com.torlanix.coupon.couponId"), extras.getBoolean("com.torlanix.coupon.istakedirect"))
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
        }
    }
}
