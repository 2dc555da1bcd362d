package com.torlanix.product

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.core.global.config.NyConfigV2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The pay ways of a sale page, one a line, by the names the shop gives them (as the delivery
 * dialog shows them): the shop's pay ways whose type is among the page's pay-type codes.
 */
class ProductDeliveryLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    private var job: Job? = null
    private var pendingWays: List<String>? = null

    fun bindData(ways: List<String>) {
        job?.cancel()
        pendingWays = ways
        job = scope.launch {
            try {
                val shopPayTypes = WebApiClient.getShopPayShipping(NyConfigV2.getIncludeShippingTypeIds(), NyConfigV2.getIncludePaymentTypeIds())
                    .data?.payTypeList.orEmpty()
                text = shopPayTypes.filter { ways.isEmpty() || it.typeDef in ways }.joinToString("\n") { it.title }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                ApiErrorHandler.handle(e)
            }
            pendingWays = null
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val ways = pendingWays
        if (ways != null && job?.isActive != true) bindData(ways)
    }

    override fun onDetachedFromWindow() {
        job?.cancel()
        super.onDetachedFromWindow()
    }
}
