/*
 * Runs the native cart's server calls as coroutines on the activity's lifecycle scope. Each call
 * is wrapped so that a failure reaches the caller's listener or a toast, while cancellation still
 * propagates. Loaded and recomputed carts are stored in the shared ShoppingCartDataManager before
 * any callback runs, and the recompute sends that manager's checkout payload. Every launched job
 * is recorded so that dispose, also reached through onShoppingCartStop, can cancel them all at
 * once.
 */
package com.torlanix.module.shoppingcart.ui

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.torlanix.activity.RetrofitActivity
import com.torlanix.base.modulecontract.shoppingcart.OnFetchCheckIsPhantomMemberListener
import com.torlanix.base.modulecontract.shoppingcart.OnFetchCheckRegistrationSettingListener
import com.torlanix.base.modulecontract.shoppingcart.OnFetchShoppingCartListener
import com.torlanix.base.modulecontract.shoppingcart.OnSendToCartCompleteListener
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.data.model.memberzone.RegistrationSettingMember
import com.torlanix.module.shoppingcart.service.OnShoppingCartErrorListener
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.data.CheckoutPaySettingDetail
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.data.CheckoutShippingSettingDetail
import com.torlanix.retrofit.shoppingcart.NyShoppingCartApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The native cart's host: loads the cart and its settings from the server and holds them for the cart's pages. */
abstract class AbsShoppingCartDataActivity : RetrofitActivity(), IAbsShoppingCart {
    /** The loaded checkout settings. */
    fun interface OnFetchCheckoutSettingsListener {
        fun onFetched(paySetting: CheckoutPaySettingDetail, shippingSetting: CheckoutShippingSettingDetail)
    }

    /**
     * Holds each job that call launches until dispose cancels and clears them; jobs that already
     * finished stay listed until then.
     */
    private val jobs = mutableListOf<Job>()
    /**
     * Read from the config on every call, not cached, so each request uses the shop id current at
     * that moment.
     */
    private val shopId get() = NyConfigV2.getShopId()

    /**
     * Launching on lifecycleScope ties the coroutine to the activity's lifecycle, and recording
     * the job lets dispose cancel it earlier.
     */
    private fun call(block: suspend () -> Unit) {
        jobs += lifecycleScope.launch { block() }
    }

    /**
     * Plain runCatching would also catch CancellationException and report a cancelled call as a
     * failure; rethrowing it keeps cancellation silent. Being inline lets the block make suspend
     * calls.
     */
    private inline fun <T> cancellableCatching(block: () -> T): Result<T> =
        runCatching(block).onFailure { if (it is CancellationException) throw it }

    /** A guest is never a phantom member. */
    fun fetchCheckIsPhantomMember(listener: OnFetchCheckIsPhantomMemberListener) {
        // A guest gets an answer at once, with no request: false, and the third flag false,
        // meaning no failure.
        if (!LoginStatusHelper.isLoggedIn()) return listener.onCheckFinished(null, false, false)
        call {
            // A failed check reports false with the third flag true, so the listener can tell a
            // failure from a real "not phantom".
            cancellableCatching { NyShoppingCartApiClient.checkIsPhantomMember(shopId) }
                .onSuccess { listener.onCheckFinished(null, it, false) }
                .onFailure { listener.onCheckFinished(null, false, true) }
        }
    }

    fun fetchCheckRegistrationSetting(listener: OnFetchCheckRegistrationSettingListener) = call {
        // A JSON parse error is caught along with request failures and also ends in onFailure.
        cancellableCatching { Gson().fromJson(NyShoppingCartApiClient.getRegistrationSetting(shopId), RegistrationSettingMember::class.java) }
            .onSuccess { listener.onSuccess(it) }
            .onFailure { listener.onFailure() }
    }

    fun sendToCart(listener: OnSendToCartCompleteListener, sendToCartCode: String) = call {
        cancellableCatching { NyShoppingCartApiClient.sendToCart(shopId, sendToCartCode) }
            .onSuccess { listener.onSuccess() }
            .onFailure { listener.onFailure(it.message.orEmpty()) }
    }

    fun fetchShoppingCart(listener: OnFetchShoppingCartListener, errorListener: OnShoppingCartErrorListener) = call {
        // The cart is stored before the listener runs, so the listener already sees it through
        // ShoppingCartDataManager, whose setter also resets the refresh status to FromApi.
        // Failures are always attributed to the API server.
        cancellableCatching { NyShoppingCartApiClient.getShoppingCart(shopId) }
            .onSuccess { ShoppingCartDataManager.setShoppingCart(it); listener.onFetched(it) }
            .onFailure { errorListener.onError(ErrorDisplayCodeUtil.Host.ApiServer, it.message.orEmpty(), it) }
    }

    fun fetchCheckoutSettings(listener: OnFetchCheckoutSettingsListener) = call {
        // The result is split into its pay and shipping parts. On failure the listener is never
        // called, and the message shows as a toast.
        cancellableCatching { NyShoppingCartApiClient.getCheckoutSetting(shopId) }
            .onSuccess { (pay, shipping) -> listener.onFetched(pay, shipping) }
            .onFailure { handleError(it) }
    }

    override fun calculateShoppingCart(
        onCalculated: (ShoppingCartV4) -> Unit,
        onError: (ErrorDisplayCodeUtil.Host?, String?, Throwable?) -> Unit,
    ) = call {
        // Sends the held cart merged with the member's choices, or an empty ShoppingCartV4 when no
        // cart is held; the answer replaces the held cart.
        cancellableCatching { NyShoppingCartApiClient.calculate(shopId, ShoppingCartDataManager.getCheckoutPayload() ?: ShoppingCartV4()) }
            .onSuccess { ShoppingCartDataManager.setShoppingCart(it); onCalculated(it) }
            .onFailure { onError(ErrorDisplayCodeUtil.Host.ApiServer, it.message.orEmpty(), it) }
    }

    override fun dispose() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    /**
     * Any cart page stopping cancels every call this activity is running, not only that page's
     * calls.
     */
    override fun onShoppingCartStop() = dispose()

    fun showErrorMessage(message: String) = ContextUtils.showToast(this, message)

    fun logError(throwable: Throwable?, message: String) {
        Log.w("ShoppingCart", message, throwable)
    }

    private fun handleError(t: Throwable) = showErrorMessage(t.message.orEmpty())
}
