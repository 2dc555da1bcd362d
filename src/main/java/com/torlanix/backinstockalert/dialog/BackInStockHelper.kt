/*
 * setProductInfo stores the title shown in the done toast; if it isn't called first, the toast
 * gets an empty title. Both add and cancel go through setAlert, which sends the flag to the web
 * API in the context's lifecycle scope. The context must be a LifecycleOwner, or the cast fails.
 */
package com.torlanix.backinstockalert.dialog

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.torlanix.R
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Turns the member's back-in-stock alert for a sale page's SKU on or off at the shop, then tells the caller;
 * a guest goes to the login page instead.
 */
class BackInStockHelper(private val context: Context) {
    private var title: String? = null

    fun setProductInfo(imageUrl: String?, skuText: String?, title: String?) {
        this.title = title
    }

    fun addBackInStockAlert(salePageId: String, skuId: String, onDone: () -> Unit) =
        setAlert(salePageId, skuId, true, R.string.product_back_in_stock_alert_set, onDone)

    fun cancelBackInStockAlert(salePageId: String, skuId: String, onDone: () -> Unit) =
        setAlert(salePageId, skuId, false, R.string.product_back_in_stock_alert_cancelled, onDone)

    private fun setAlert(salePageId: String, skuId: String, isOn: Boolean, doneText: Int, onDone: () -> Unit) {
        if (!LoginStatusHelper.isLoggedIn()) {
            NyRouteDestinations.toLoginMainActivity().navigate(context)
            return
        }
        (context as LifecycleOwner).lifecycleScope.launch {
            try {
                val answer = WebApiClient.setBackInStockAlert(salePageId, skuId, isOn)
                // Only the return code "API0001" shows the toast; any other code ends without a
                // message.
                if (answer["ReturnCode"]?.asString == "API0001") {
                    Toast.makeText(context, context.getString(doneText, title.orEmpty()), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine stops with its scope, and onDone then
                // does not run.
                if (e is CancellationException) throw e
                ApiErrorHandler.handle(e)
            }
            // Runs after success, after any other return code and after a handled error. The
            // caller hears back in every case except a cancellation or a guest.
            onDone()
        }
    }
}
