/*
 * Gathers the data access used by the checkout-and-delivery step. Cart state and selections pass
 * to the injected data manager. Recalculation goes through an optional cart delegate, third-party
 * payment app info comes from global config, and checkout is sent through the API client. dispose
 * releases both the delegate and the subscriptions added through addDisposable. Until setDelegate
 * supplies a non-null delegate, calculateShoppingCart does nothing and neither callback runs.
 */
package com.torlanix.module.shoppingcart.ui.checkoutanddelivery

import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartDataManager
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.shoppingcart.EnumThirdPartyAppInfo
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.module.shoppingcart.ui.IAbsShoppingCart
import com.torlanix.retrofit.shoppingcart.NyShoppingCartApiClient

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

class ShoppingCartCheckoutAndDeliveryRepository(
    val mDataManager: IShoppingCartDataManager,
) {

    /**
     * Collects Rx subscriptions from callers so dispose can clear them all at once.
     */
    private val disposableHelper = CompositeDisposableHelper()
    fun addDisposable(disposable: Disposable) {
        disposableHelper.add(disposable)
    }

    /**
     * Nullable and changed only by setDelegate; null makes calculateShoppingCart a no-op.
     */
    private var delegate: IAbsShoppingCart? = null
    fun calculateShoppingCart(
        onCalculateShoppingCart: (ShoppingCartV4) -> Unit,
        errorListener: (ErrorDisplayCodeUtil.Host?, String?, Throwable?) -> Unit
    ) {
        // Success goes to onCalculateShoppingCart and failure goes to errorListener, each passed
        // through unchanged.
        delegate?.calculateShoppingCart(
            { dispatchCartResult(onCalculateShoppingCart, it) },
            { host, code, t -> dispatchError(errorListener, host, code, t) }
        )
    }

    private fun dispatchCartResult(
        function: (ShoppingCartV4) -> Unit,
        shoppingCartV4: ShoppingCartV4
    ) = function(shoppingCartV4)

    private fun dispatchError(
        function: (ErrorDisplayCodeUtil.Host?, String?, Throwable?) -> Unit,
        host: ErrorDisplayCodeUtil.Host?,
        s: String?,
        e: Throwable?
    ) = function(host, s, e)

    fun getPaymentMinSupportVersion(payment: EnumThirdPartyAppInfo): Int {
        // Falls back to 0 when no app info is configured for this payment.
        return NyConfigV2.getThirdPartyAppInfo(payment)?.minSupportVersion ?: 0
    }

    fun getPaymentPackageName(payment: EnumThirdPartyAppInfo): String? {
        return NyConfigV2.getThirdPartyAppInfo(payment)?.packageName
    }

    fun getRefreshStatus() = mDataManager.getRefreshStatus()
    /**
     * Never returns null: an empty ShoppingCartV4 is returned when the manager holds no cart.
     */
    fun getShoppingCart() = mDataManager.getShoppingCart() ?: ShoppingCartV4()
    fun selectPosition(position: Int) = mDataManager.selectPosition(position)
    fun setDelegate(upApiDelegate: IAbsShoppingCart?) {
        delegate = upApiDelegate
    }

    fun selectDeliveryType(deliveryTypeId: Int) = mDataManager.selectDeliveryType(deliveryTypeId)
    fun selectPromotion(position: Int, selectedPromotionId: Long) = mDataManager.selectPromotion(position, selectedPromotionId)
    fun setChannel(channel: String) = mDataManager.setChannel(channel)
    fun fetchCheckoutReturnCode(): Flowable<ReturnCode> {
        // Needs a checkout payload from the data manager; a null payload throws
        // NullPointerException here before any request is built.
        return NyShoppingCartApiClient.checkout(mDataManager.getCheckoutPayload()!!)
    }

    fun refreshFromJson() {
        // Only sets the refresh status to FromJson; nothing is reloaded by this call.
        mDataManager.setRefreshStatus(IShoppingCartDataManager.ShoppingCartRefreshStatus.FromJson)
    }

    fun dispose() {
        // dispose api
        delegate?.dispose()
        // Runs after the delegate's own dispose and clears the subscriptions added through
        // addDisposable.
        disposableHelper.clear()
    }
}
