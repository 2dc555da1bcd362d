/*
 * Hosts the coupon product screen by reading its route arguments and passing them to a
 * CouponProductFragment, which becomes the content fragment. On creation it adjusts the back
 * button and the bottom navigation bar, depending on whether the screen was opened from the
 * shopping-cart e-coupon entry.
 */
package com.torlanix.module.coupon.ui.product

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.activity.NyBaseContentFragmentActivity
import com.torlanix.nineyirouter.routeargs.RouteArgsLazy
import com.torlanix.nineyirouter.routeargs.argsgen.CouponProductActivityArgs
import com.torlanix.nineyirouter.routeargs.routeArgs

class CouponProductActivity : NyBaseContentFragmentActivity() {

    private val routeArgsLazy: RouteArgsLazy<CouponProductActivityArgs> = routeArgs()
    /**
     * Both createContentFragment and onCreate read the arguments through this getter, so they
     * share the one lazily resolved value.
     */
    val routeArgs: CouponProductActivityArgs
        get() = routeArgsLazy.value

    public override fun createContentFragment(): Fragment {
        return CouponProductFragment.newInstance(
            slaveId = routeArgs.slaveId,
            couponId = routeArgs.couponId,
            from = routeArgs.from,
            isForceForCouponUseWhenNoSlaveId = routeArgs.isForceForCouponUseWhenNoSlaveId,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val from = routeArgs.from
        setupBackButton(from)
        // The flag passed is true only when from matches the shopping-cart e-coupon value.
        NyBottomNavigationViewUtils.updateVisibility(this, isFromShoppingCartEcoupon(from))
    }

    private fun isFromShoppingCartEcoupon(from: String?): Boolean =
        "arg_from_shopping_cart_ecoupon" == from

    private fun setupBackButton(from: String?) {
        if (isFromShoppingCartEcoupon(from)) {
            // Only the shopping-cart case reroutes the navigation click to the back dispatcher;
            // for any other source this method sets no listener.
            setNavigationClickListener {
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
