package com.torlanix.nineyirouter.routeargs.argsgen

import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta

/** The app's route destinations (written by hand in the shape of the router's generated argsgen code). */
object NyRouteDestinations {
    /** The login page with its arguments (see LoginMainActivityArgs). */
    @JvmStatic
    @JvmOverloads
    fun toLoginMainActivity(isCheckOut: Boolean = false, shouldNavigateToOTPInput: Boolean = false, accessToken: String? = null, state: String? = null): RouteMeta =
        NyRouter.buildByName("com.torlanix.module.login.LoginMainActivity").withInfo { withBundle { LoginMainActivityArgs(isCheckOut, shouldNavigateToOTPInput, accessToken, state).toBundle() } }

    /** The login's password step for a phone (shown in the login screen's container). */
    @JvmStatic
    fun loginPasswordFragment(countryCode: String, countryName: String, countryId: Int, phoneNumber: String): RouteMeta =
        NyRouter.buildByName("com.torlanix.module.login.password.LoginPasswordFragment", com.torlanix.nineyirouter.airport.RouteType.FRAGMENT)
            .withInfo { withBundle { LoginPasswordFragmentArgs(countryCode, countryName, countryId, phoneNumber).toBundle() } }

    /** The login's SMS-code step (OTP) for a phone: [verifyType] says what the code confirms (login, reset, register); a reset is a member's. */
    @JvmStatic
    fun loginChecksumFragment(countryCode: String, countryName: String, countryId: Int, phoneNumber: String, verifyType: String, fromReset: Boolean, isSmsOutOfLimit: Boolean, thirdPartyState: String): RouteMeta =
        NyRouter.buildByName("com.torlanix.module.login.checksum.LoginChecksumFragment", com.torlanix.nineyirouter.airport.RouteType.FRAGMENT)
            .withInfo { withBundle { androidx.core.os.bundleOf("countryCode" to countryCode, "countryName" to countryName, "countryId" to countryId, "phoneNumber" to phoneNumber, "loginChecksumVerifyType" to verifyType, "fromReset" to fromReset, "isExistingMember" to fromReset, "isSmsOutOfLimit" to isSmsOutOfLimit, "state" to thirdPartyState) } }

    /**
     * The step after a good SMS code: setting the password (a registration, a reset, or a bound phone
     * that needs one), in the registration form (LoginRegisterFragment).
     */
    @JvmStatic
    fun loginChecksumNextStep(countryCode: String, countryId: Int, phoneNumber: String, isExistingMember: Boolean, isOpenFlow: Boolean, isSetPassword: Boolean): RouteMeta =
        NyRouter.buildByName("com.torlanix.module.login.fragments.LoginRegisterFragment", com.torlanix.nineyirouter.airport.RouteType.FRAGMENT)
            .withInfo { withBundle { androidx.core.os.bundleOf("countryCode" to countryCode, "countryId" to countryId, "phoneNumber" to phoneNumber, "isExistingMember" to isExistingMember, "isOpenFlow" to isOpenFlow, "isSetPassword" to isSetPassword) } }

    /** The forced password reset step for the member a password login named (shown in the login screen's container). */
    @JvmStatic
    fun forceResetPasswordFragment(shopId: Int, token: String, mainMemberNo: String, mobileNumber: String): RouteMeta =
        NyRouter.buildByName("com.torlanix.module.login.forceresetpassword.ForceResetPasswordFragment", com.torlanix.nineyirouter.airport.RouteType.FRAGMENT)
            .withInfo { withBundle { ForceResetPasswordFragmentArgs(shopId, token, mainMemberNo, mobileNumber).toBundle() } }

    /** The step after a password login (member details still to fill in). */
    @JvmStatic
    fun loginNextStepFragment(countryCode: String, countryId: Int, phoneNumber: String, shopId: Int): RouteMeta =
        NyRouter.buildByName("com.torlanix.module.login.fragments.LoginNextStepFragment", com.torlanix.nineyirouter.airport.RouteType.FRAGMENT)
            .withInfo { withBundle { androidx.core.os.bundleOf("countryCode" to countryCode, "countryId" to countryId, "phoneNumber" to phoneNumber, "shopId" to shopId) } }

    /** The route [name] (a route key or destination class name) placed in the container [id]; of UNKNOWN type when no route has it. */
    @JvmStatic
    fun createRouteMeta(name: String, @androidx.annotation.IdRes id: Int): RouteMeta =
        (NyRouter.build(name).takeUnless { it.isUnknownType } ?: NyRouter.buildByName(name, com.torlanix.nineyirouter.airport.RouteType.UNKNOWN))
            .let { RouteMeta(it.key, it.type, it.name, id, it.args, it.destInterceptors, it.argsRequired, it.parentTransInfo) }

    /** The route registered under [scheme] (a route key), with [bundle] as its extras. */
    @JvmStatic
    fun createSchemeRoute(bundle: android.os.Bundle, scheme: String): RouteMeta = NyRouter.build(scheme).withInfo { withBundle { bundle } }

    /** The member centre (member zone). */
    @JvmStatic
    fun toMemberCenter(): RouteMeta = NyRouter.buildByName("com.torlanix.memberzone.v3.MemberZoneActivity")

    /** The member's loyalty points page. */
    @JvmStatic
    fun toLoyaltyPoint(): RouteMeta = NyRouter.buildByName("com.torlanix.memberzone.v2.loyaltypoint.MemberLoyaltyPointActivity")

    /** The notification centre, opened at [tab] (a NotifyTab name; null or unknown: the first tab). */
    @JvmStatic
    fun toNotifyTab(tab: String? = null): RouteMeta = NyRouter.buildByName("com.torlanix.notify.NotifyTabActivity")
        .withInfo { activity { putExtra("com.torlanix.notifytab.tab", tab) } }

    /**
     * Opens [url] outside the app with [action] (the browser or the app that handles it). The
     * Intent is implicit: its class name is cleared.
     */
    @JvmStatic
    fun externalBrowser(url: String, flags: Int = 0, action: String = android.content.Intent.ACTION_VIEW): RouteMeta =
        NyRouter.buildByName("external:$action").withInfo {
            activity { component = null; setAction(action); data = android.net.Uri.parse(url); addFlags(flags) }
        }

    /** A coupon's detail ([memberCouponId] 0: the shop's coupon; [from] says which list opened it): the coupon's page. */
    @JvmStatic
    fun toCouponDetail(couponId: Long, memberCouponId: Long, from: String): RouteMeta = toCouponProduct(couponId, memberCouponId, from, false)

    /** A shop (O2O) coupon's detail; [isTakeDirect] takes it as soon as the page loads. */
    @JvmStatic
    fun toCouponDetail(couponId: Long, isTakeDirect: Boolean): RouteMeta =
        NyRouter.buildByName("com.torlanix.module.coupon.ui.o2ocoupon.ShopCouponDetailActivity").withInfo {
            activity { putExtra("com.torlanix.coupon.couponId", couponId); putExtra("com.torlanix.coupon.istakedirect", isTakeDirect) }
        }

    /** The products a coupon applies to (see CouponProductActivityArgs). */
    @JvmStatic
    fun toCouponProduct(couponId: Long, slaveId: Long, from: String?, isForceForCouponUseWhenNoSlaveId: Boolean): RouteMeta =
        NyRouter.buildByName("com.torlanix.module.coupon.ui.product.CouponProductActivity")
            .withInfo { withBundle { CouponProductActivityArgs(couponId, slaveId, from, isForceForCouponUseWhenNoSlaveId).toBundle() } }

    /** A gift coupon's detail, with the same arguments as [toCouponDetail]. */
    @JvmStatic
    fun toGiftCouponDetail(couponId: Long, memberCouponId: Long, from: String): RouteMeta = toCouponProduct(couponId, memberCouponId, from, false)

    /** The stores where a coupon ([couponJson], Gson) is exchanged in store, the page at [url]. */
    @JvmStatic
    fun toCouponExchangeLocation(couponJson: String, url: String): RouteMeta =
        NyRouter.buildByName("com.torlanix.module.coupon.ui.point.CouponExchangeLocationActivity").withInfo {
            activity { putExtra("com.torlanix.coupon.json", couponJson); putExtra("com.torlanix.extra.url", url) }
        }

    @JvmStatic
    fun externalIntent(url: String, flags: Int = 0, action: String = android.content.Intent.ACTION_VIEW): RouteMeta =
        externalBrowser(url, flags, action)

    /** The store stock result for a SKU in a city (-99: all cities), in the store screens' host O2OContentActivity. */
    @JvmStatic
    fun toStoreStockQueryResult(skuId: Long, cityId: Int): RouteMeta =
        NyRouter.buildByName("com.torlanix.o2oshop.O2OContentActivity").withInfo {
            activity {
                putExtra("targetName", "com.torlanix.storestock.result.StoreStockQueryResultFragment")
                putExtra("targetArguments", com.torlanix.base.router.args.StoreStockQueryResultFragmentArg(skuId, cityId).toBundle())
            }
        }

    /** The web cart (V2) at [url]; empty opens the shop's cart page (ShoppingCartV2Arg). */
    @JvmStatic
    @JvmOverloads
    fun toShoppingCartV2(url: String = ""): RouteMeta = NyRouter.buildByName("com.torlanix.module.shoppingcart.v2.ShoppingCartV2Activity")
        .withInfo { withBundle { com.torlanix.base.router.args.ShoppingCartV2Arg(url).toBundle() } }
}
