/*
 * Builds coupon-centre routes. Every method ends in buildRoute, which wraps the tab and an
 * optional coupon type in CouponMainActivityV2Arg and never sets a custom coupon type id.
 */
package com.torlanix.base.router.args.coupon

import android.content.Context
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.toCouponMainActivityV2

/** Routes into the coupon centre at one of its tabs. */
class CouponMainNavigator(private val context: Context) {
    fun buildRoute(tabEnum: CouponMainTabEnum, couponType: CouponType? = null): RouteMeta =
        NyRouteDestinations.toCouponMainActivityV2(CouponMainActivityV2Arg(tabEnum, couponType))

    /**
     * Leaves the coupon type null, so the receiving side restores it as null.
     */
    fun routeToTab(tabEnum: CouponMainTabEnum): RouteMeta = buildRoute(tabEnum)

    /** The product page's name for [buildRoute]. */
    fun createRoute(couponMainTabEnum: CouponMainTabEnum, couponTypeFilter: CouponType? = null): RouteMeta =
        buildRoute(couponMainTabEnum, couponTypeFilter)

    fun routeToTabWithCouponType(tabEnum: CouponMainTabEnum, couponType: CouponType): RouteMeta = buildRoute(tabEnum, couponType)
}
