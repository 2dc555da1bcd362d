/*
 * Holds the check-sale page's cart state and wraps the API calls the page needs. cartWrapperList
 * and shoppingCart are public and mutable, so callers read and change them directly. The promotion
 * response is cached privately: getPromotionResponse returns the cache when present and otherwise
 * goes through fetchPromotionResponse, which fills it. redeemEcoupon and clearPromoCode do not
 * touch this state.
 */
package com.torlanix.module.shoppingcart.ui.checksalepage

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartWrapper
import com.torlanix.base.repo.sharedprefs.PromoCodePrefs
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.model.coupon.CouponType
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartData
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.shoppingcart.promotion.ShoppingCartPromotionRequest
import com.torlanix.data.model.shoppingcart.promotion.ShoppingCartPromotionRequestSalePage
import com.torlanix.data.model.shoppingcart.promotion.ShoppingCartPromotionResponse
import com.torlanix.retrofit.shoppingcart.NyShoppingCartApiClient
import io.reactivex.Flowable

class ShoppingCartCheckSalePageRepo {

    /**
     * The reference is fixed but the list is mutable, so its contents are changed in place.
     */
    val cartWrapperList: ArrayList<IShoppingCartWrapper> = arrayListOf()

    var shoppingCart: ShoppingCartV4? = null

    private var promotionResponse: ShoppingCartPromotionResponse? = null

    fun redeemEcoupon(shopId: Int): Flowable<ReturnCode> {
        // The device id, app version and ECOUPON type value are read at call time and sent with a
        // fixed platform string.
        return TorlaNixApiClientV2.checkECoupon(
                shopId,
                IdManager.getDeviceId(),
                "AndroidApp",
                NyConfigV2.getAppVersion(),
                CouponType.ECOUPON.value)
    }

    fun clearPromoCode(context: Context) {
        PromoCodePrefs(context).clear()
    }

    /**
     * A cached response, including the empty fallback, comes back as a one-item Flowable with no
     * network call.
     */
    fun getPromotionResponse(shoppingCartData: ShoppingCartData?): Flowable<ShoppingCartPromotionResponse> =
        promotionResponse?.let { Flowable.just(it) } ?: fetchPromotionResponse(shoppingCartData)

    @VisibleForTesting
    fun buildPromotionRequest(shoppingCartData: ShoppingCartData?) =
        ShoppingCartPromotionRequest(
            shoppingCartData?.shopId?.toLong() ?: 0L,
            ShoppingCartPromotionRequestSalePage.from(shoppingCartData),
            shoppingCartData?.selectedShippingArea?.id ?: 0L
        )

    fun fetchPromotionResponse(shoppingCartData: ShoppingCartData?) =
        NyShoppingCartApiClient.getShoppingCartPromotion(buildPromotionRequest(shoppingCartData))
            .doOnNext { promotionResponse = it }
            .onErrorReturn {
                ShoppingCartPromotionResponse(ShoppingCartPromotionResponse.Data(emptyList(), emptyList()), "", "")
                    .also { promotionResponse = it }
            }
}
