package com.torlanix.routeargs.argsgen

import com.torlanix.base.router.args.coupon.CouponMainActivityV2Arg
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The coupon centre (com.torlanix.module.coupon.ui.main.CouponMainActivityV2) at the tab and type of [args]. */
fun NyRouteDestinations.toCouponMainActivityV2(args: CouponMainActivityV2Arg): RouteMeta =
    NyRouter.buildByName("com.torlanix.module.coupon.ui.main.CouponMainActivityV2").apply { this.args.putAll(args.toBundle()) }

/** Using a coupon in store: CouponOfflineUseActivity with [args]. */
fun NyRouteDestinations.toCouponOfflineUse(args: CouponOfflineUseActivityArgs): RouteMeta =
    NyRouter.buildByName("com.torlanix.module.coupon.ui.use.offline.CouponOfflineUseActivity").apply { this.args.putAll(args.toBundle()) }
