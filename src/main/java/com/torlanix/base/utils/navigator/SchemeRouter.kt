package com.torlanix.base.utils.navigator

import android.content.Context
import com.torlanix.utils.ActivityNavUtils

/** Opens a shop or app-scheme link in the screen it names (through the router), else in the web view. */
object SchemeRouter {
    @JvmStatic
    fun routeUrl(context: Context?, url: String?) = ActivityNavUtils.navigateToUrl(context, url)

    /** The shop's page on registering as a member (its terms and benefits). */
    @JvmStatic
    fun navigateToRegisterReminder(context: Context?) =
        routeUrl(context, "https://${com.torlanix.core.global.config.NyConfigV2.getWebHost()}/V2/Register/Reminder")

    /** The page of the classic promotion [data]; [isShoppingCart] when opened from the cart. */
    @JvmStatic
    fun routeToPromotion(context: Context?, data: com.torlanix.data.model.promotion.v2.PromotionV2Data, isShoppingCart: Boolean) =
        ActivityNavUtils.openPromoteDiscountDetail(context, data.promotionId, isShoppingCart)

    /** The home screen. */
    @JvmStatic
    fun routeToHome(context: Context?) = ActivityNavUtils.navigateToMain(context)

    /** The product page of [salePageId]. */
    @JvmStatic
    fun openSalePage(context: Context?, salePageId: Int) {
        com.torlanix.base.router.args.ProductPageEntryUtils.toProductPage(com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations, salePageId).navigate(context)
    }
}
