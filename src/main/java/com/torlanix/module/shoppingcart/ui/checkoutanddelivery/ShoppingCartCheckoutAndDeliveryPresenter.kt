package com.torlanix.module.shoppingcart.ui.checkoutanddelivery

import com.torlanix.core.model.shoppingcart.EnumThirdPartyAppInfo
import com.torlanix.core.model.shoppingcart.StatisticsTypeDef
import com.torlanix.core.model.shoppingcart.v4.DisplayShippingType
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.module.shoppingcart.payment.ThirdPartySDKPayment
import com.torlanix.module.shoppingcart.ui.IAbsShoppingCart
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.data.CheckoutPaySettingDetail
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.data.CheckoutShippingSettingDetail
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.overweightdialog.OverweightDialogAction
import java.math.BigDecimal

/**
 * Checkout and delivery: the shop's shipping and pay types from its checkout settings, each choice recomputed by the
 * server (fee, total, weight), and checking out the cart with the choices made. A placed order's code goes to the view's
 * showDisplayMessage, which opens its pay page.
 */
class ShoppingCartCheckoutAndDeliveryPresenter(
    private val view: ShoppingCartCheckoutAndDeliveryContract.View,
    private val repository: ShoppingCartCheckoutAndDeliveryRepository,
    paySetting: CheckoutPaySettingDetail?,
    shippingSetting: CheckoutShippingSettingDetail?,
) : ShoppingCartCheckoutAndDeliveryContract.Presenter {
    private val payTypes = paySetting?.payTypeList.orEmpty()
    private val payTypeTitles = paySetting?.payTypeTitles.orEmpty()
    private val shippingTypes = shippingSetting?.shippingTypeList.orEmpty()
    private var payType = ""
    private var shippingPosition = 0
    private var checkoutClickTimes = 0
    private var shippingClickTimes = 0

    init {
        repository.mDataManager.setShippingTypeList(shippingTypes)
        view.setPresenter(this)
    }

    override fun attachShoppingCart(delegate: IAbsShoppingCart) = repository.setDelegate(delegate)

    override fun onResume() = refresh()

    override fun onPause() = repository.dispose()

    /** Has the server recompute the cart for the choices, then shows it with the lists. */
    override fun refresh() {
        view.setProgressVisible(true)
        repository.calculateShoppingCart({ show(it) }) { host, code, t ->
            view.setProgressVisible(false)
            view.showError(t, code)
            view.showApiError(host, code)
        }
    }

    private fun show(cart: ShoppingCartV4) {
        view.setProgressVisible(false)
        view.showShippingTypeList(shippingTypes.mapIndexed { i, type -> DisplayShippingTypeListWrapper(DisplayShippingType(type), i == shippingPosition) })
        view.showPayTypeList(payTypes.map { DisplayPayTypeWrapper(it, payTypeTitles[it] ?: it, it == payType) })
        val data = cart.shoppingCartData ?: return
        data.selectedCheckoutShippingTypeGroup?.shippingProfileTypeDef?.let { view.showShippingTypeName(it) }
        view.showShoppingCart(data)
        data.selectedShippingArea?.let {
            view.showShippingAreaWeight(it.name, data.totalWeight ?: BigDecimal.ZERO)
            view.showTotalPayment(view.getSelectedShippingArea(), data.totalPayment ?: BigDecimal.ZERO)
        }
        // Too heavy for the chosen type: another type of the shop's may take it, else the cart must get lighter.
        if (data.selectedCheckoutShippingTypeGroup?.isOverweight == true) {
            view.showOverweightDialog(if (shippingTypes.size > 1) OverweightDialogAction.ChangeShippingType else OverweightDialogAction.BackToCart)
        }
    }

    /** A pay type chosen by its key. */
    override fun onKeySelected(key: String) {
        payType = key
        repository.setChannel(key)
        refresh()
    }

    /** The shipping type at [position] of the shop's list. */
    override fun onPositionSelected(position: Int) {
        shippingClickTimes++
        shippingPosition = position
        repository.selectPosition(position)
        refresh()
    }

    override fun onDeliveryTypeSelected(deliveryTypeId: Int) {
        repository.selectDeliveryType(deliveryTypeId)
        refresh()
    }

    override fun onPromotionSelected(position: Int, selectedPromotionId: Long) {
        repository.selectPromotion(position, selectedPromotionId)
        refresh()
    }

    /**
     * A pay type handed to a payment app needs that app (else the view offers it), one paid through a payment SDK waits
     * for the SDK; then the server places the order or says why not.
     */
    override fun onCheckout() {
        checkoutClickTimes++
        EnumThirdPartyAppInfo.values().firstOrNull { it.name == payType }?.let { app ->
            val packageName = repository.getPaymentPackageName(app).orEmpty()
            if (!view.isAppInstalled(packageName, repository.getPaymentMinSupportVersion(app))) {
                return view.showThirdPartyPayment(payTypeTitles[app.name] ?: app.name, packageName)
            }
        }
        // A pay type paid through a payment SDK in the app: the order goes once the SDK is ready.
        if (payType == StatisticsTypeDef.GooglePay.name) {
            return view.showPaymentPreparation(StatisticsTypeDef.GooglePay, object : ThirdPartySDKPayment.OnReadyPreparePaymentCallBack {
                override fun onReady() = placeOrder()
            })
        }
        placeOrder()
    }

    private fun placeOrder() {
        view.setProgressVisible(true)
        repository.addDisposable(repository.fetchCheckoutReturnCode().subscribe({ code ->
            view.setProgressVisible(false)
            if (code.ReturnCode == "API0001") {
                repository.mDataManager.clearChoices()
                view.showDisplayMessage(code.Message.orEmpty())
            } else {
                view.showCheckoutErrorDialog(code, payType, checkoutClickTimes, shippingClickTimes)
                view.showCheckoutErrorLog(code, payType, checkoutClickTimes, shippingClickTimes)
            }
        }, { e ->
            view.dismissProgress()
            view.showError(e, null)
            view.showMessage(e.message.orEmpty())
        }))
    }
}
