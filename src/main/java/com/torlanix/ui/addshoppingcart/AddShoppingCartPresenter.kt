package com.torlanix.ui.addshoppingcart

import com.google.gson.Gson
import com.torlanix.R
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.api.answerOf
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.provider.application.ApplicationProvider
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.data.PromotionInfo
import com.torlanix.ui.AddShoppingCartMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Adds a sale page to the cart for a screen: a bundle goes to its bundle page, a page with a choice of specs to
 * the SKU dialog, and a page of one SKU straight into the cart (buy now then opens the cart).
 */
class AddShoppingCartPresenter(
    private val view: AddShoppingCartContract.View,
    private val scope: CoroutineScope,
) : AddShoppingCartContract.Presenter {

    override fun addToShoppingCart(salePageId: String, salePageCode: String, mode: AddShoppingCartMode) {
        view.showProgressBar()
        scope.launch {
            val answer = answerOf { WebApiClient.getSalePageV2Info(salePageId.ifEmpty { null }, salePageCode.ifEmpty { null }) }
            val page = answer?.takeIf { it.get("ReturnCode")?.asString == SUCCESS }
                ?.let { Gson().fromJson(it.getAsJsonObject("Data"), SalePageWrapper::class.java) }
            when {
                page == null -> finish(answer?.let { ReturnCode(it.get("ReturnCode")?.asString, it.get("Message")?.asString) })
                page.isSalePageBundle -> {
                    view.onAddShoppingCartResult(ReturnCode(SUCCESS))
                    view.goToSalePageBundle(page.salePageId.toString(), salePageCode, mode)
                }
                page.hasSKU() -> view.showSkuDialog(page, mode, null, emptyList(), null)
                else -> insert(page, mode)
            }
        }
    }

    private suspend fun insert(page: SalePageWrapper, mode: AddShoppingCartMode) {
        view.onAddShoppingCartStart()
        view.trackAddToCart(page, mode)
        val sku = page.skuPropertySetList.firstOrNull()?.SaleProductSKUId ?: page.salePageId
        val answer = answerOf { WebApiClient.insertShoppingCartItem(page.salePageId, sku, 1) }
        val result = answer?.let { ReturnCode(it.get("ReturnCode")?.asString, it.get("Message")?.asString) }
        if (result?.ReturnCode == SUCCESS) {
            view.trackAddShoppingCartEvent(mode, page.salePageId)
            view.showPromotionInfo(page.promotions.map { PromotionInfo(it.promotionId.toLong(), tagText = it.name) })
            ShoppingCartCountHelper.refreshCount(null)
            if (mode.isCheckout()) view.goToShoppingCart()
        }
        finish(result)
    }

    /**
     * The answer ([result], null without one) ends the add: a refusal shows the server's message, a sale page's code
     * in its sentence as the product page shows it ("01"/"02" not found or closed, "05" not started).
     */
    private fun finish(result: ReturnCode?) {
        view.onAddShoppingCartResult(result ?: ReturnCode())
        when {
            result == null -> view.showErrorToast(R.string.product_sku_add_to_cart_failed)
            result.ReturnCode != SUCCESS -> view.showErrorDialog(when (ErrorDisplayCodeUtil.getRecognizeCode(result.Message)) {
                "01", "02" -> R.string.salepage_not_exist_or_closed
                "05" -> R.string.salepage_not_start
                else -> null
            }?.let { ApplicationProvider.getInstance().providerAppContext.getString(it) } ?: result.Message.orEmpty())
        }
        view.onAddShoppingCartFinish()
    }

    private companion object {
        const val SUCCESS = "API0001"
    }
}
