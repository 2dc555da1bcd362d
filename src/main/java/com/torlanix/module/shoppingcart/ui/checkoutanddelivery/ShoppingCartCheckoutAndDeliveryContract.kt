/*
 * Defines the view and presenter sides of the checkout and delivery step of the shopping cart. The
 * View renders shipping and payment choices, totals, errors, dialogs and the refreshed cart. It
 * also answers queries for string resources, installed apps and the selected shipping area. The
 * Presenter receives lifecycle calls, checkout, refresh and the user's position, key, delivery
 * type and promotion choices. attachShoppingCart hands it an IAbsShoppingCart delegate.
 */
package com.torlanix.module.shoppingcart.ui.checkoutanddelivery

import android.content.DialogInterface

import androidx.annotation.StringRes

import com.torlanix.BaseView
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.core.model.shoppingcart.StatisticsTypeDef
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartData
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.module.shoppingcart.payment.ThirdPartySDKPayment
import com.torlanix.module.shoppingcart.ui.IAbsShoppingCart
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.overweightdialog.OverweightDialogAction

import java.math.BigDecimal

interface ShoppingCartCheckoutAndDeliveryContract {

    interface View : BaseView<Presenter> {
        fun showShippingTypeList(mWrapperList: List<DisplayShippingTypeListWrapper>)

        fun setProgressVisible(isShow: Boolean)

        fun showPaymentPreparation(
            typeDef: StatisticsTypeDef,
            cb: ThirdPartySDKPayment.OnReadyPreparePaymentCallBack
        )

        fun getString(@StringRes resInt: Int): String

        fun showToast(message: String)

        /**
         * Takes the same arguments as showCheckoutErrorLog; the click counts let the view report
         * how many times checkout and shipping were tapped.
         */
        fun showCheckoutErrorDialog(
            returnCode: ReturnCode,
            statisticsTypeDef: String,
            checkoutClickTimes: Int,
            shippingClickTimes: Int
        )

        fun showCheckoutErrorLog(
            returnCode: ReturnCode,
            statisticsTypeDef: String,
            checkoutClickTimes: Int,
            shippingClickTimes: Int
        )

        fun showError(throwable: Throwable?, errorCode: String?)

        fun hideLoading()

        fun showShoppingCart(shoppingCartData: ShoppingCartData)

        fun showApiError(host: ErrorDisplayCodeUtil.Host?, apiCode: String?)

        /**
         * The minimum version matches the repository's getPaymentMinSupportVersion, which returns
         * 0 when the payment has no configured app info.
         */
        fun isAppInstalled(packageName: String, minSupportVersion: Int): Boolean

        fun showThirdPartyPayment(typeName: String, packageName: String)

        fun showConfirmDialog(message: String, clickListener: DialogInterface.OnClickListener)

        fun showAlert(message: String)

        fun dismissProgress()

        fun showOverweightDialog(action: OverweightDialogAction)

        fun showShippingTypeName(typeName: String)

        fun showShippingAreaWeight(selectedShippingArea: String, totalWeight: BigDecimal)

        /**
         * Lets the presenter read the chosen area back from the view, for example to pass it to
         * showShippingAreaWeight or showTotalPayment.
         */
        fun getSelectedShippingArea(): String

        fun openUrl(url: String)

        fun showTotalPayment(selectedAreaName: String, totalPayment: BigDecimal)

        fun showDisplayMessage(displayMessage: String)

        fun showPayTypeList(mWrapperList: List<DisplayPayTypeWrapper>)

        fun showMessage(message: String)
    }

    interface Presenter {

        fun onPause()

        fun onCheckout()

        fun onKeySelected(key: String)

        /**
         * Position, delivery type and promotion choices match the repository's selectPosition,
         * selectDeliveryType and selectPromotion, which pass them to the data manager.
         */
        fun onPositionSelected(position: Int)

        fun onDeliveryTypeSelected(deliveryTypeId: Int)

        fun refresh()

        fun onPromotionSelected(position: Int, selectedPromotionId: Long)

        fun onResume()

        /**
         * Same delegate type that the repository stores through setDelegate and uses to
         * recalculate the cart.
         */
        fun attachShoppingCart(delegate: IAbsShoppingCart)
    }
}
