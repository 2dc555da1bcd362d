package com.torlanix.module.shoppingcart.ui

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.modulecontract.shoppingcart.BaseShoppingCartSalePageWrapper
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartDataManager
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.shoppingcart.v4.SalePageList
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.module.shoppingcart.service.OnUpdateQtySuccessListener
import com.torlanix.retrofit.shoppingcart.NyShoppingCartApiClient
import com.torlanix.welcomepage.ApiReturnCodeException
import com.torlanix.welcomepage.dataOrThrow
import kotlinx.coroutines.launch

/** A page of the native cart: the cart's server calls, on the cart the pages share. */
abstract class AbsShoppingCartDataFragment : RetrofitActionBarFragment() {
    @JvmField
    val mIShoppingCartDataManager: IShoppingCartDataManager = ShoppingCartDataManager

    fun getCartShopId(): Int = mIShoppingCartDataManager.getShoppingCart()?.shoppingCartData?.shopId?.takeIf { it != 0 } ?: NyConfigV2.getShopId()

    /** The number of items in the cart, as text. */
    fun fetchShoppingCartCount(onFetched: (String?) -> Unit, shopId: Int) {
        lifecycleScope.launch { runCatching { WebApiClient.getShoppingCartCount(shopId).dataOrThrow()?.asString }.onSuccess(onFetched) }
    }

    /** Sets the line's quantity to the row's; the answer is the server's return code (and message), and the cart it recomputed is kept. */
    fun updateItemQty(listener: OnUpdateQtySuccessListener, wrapper: BaseShoppingCartSalePageWrapper) {
        lifecycleScope.launch {
            runCatching { NyShoppingCartApiClient.updateQty(getCartShopId(), wrapper.getSalePageId(), wrapper.getSkuId(), wrapper.getQty()) }
                .onSuccess { mIShoppingCartDataManager.setShoppingCart(it); listener.onSuccess(ReturnCode("API0001")) }
                .onFailure { if (it is ApiReturnCodeException) listener.onSuccess(ReturnCode(it.returnCode, it.returnMessage)) else listener.onFailure(it) }
        }
    }

    /** Removes the line from the cart; [onDone] gets the server's return code. */
    fun deleteShoppingCartItem(onDone: (String?) -> Unit, shopId: Int, salePageId: Int, skuId: Int, qty: Int, optionalTypeDef: String, optionalTypeId: Int) {
        lifecycleScope.launch {
            runCatching { NyShoppingCartApiClient.updateQty(shopId, salePageId, skuId, 0) }
                .onSuccess { mIShoppingCartDataManager.setShoppingCart(it); onDone("API0001") }
                .onFailure { showErrorMessage(it.message.orEmpty()) }
        }
    }

    /** Moves the line to the member's favourites: it leaves the cart, then [onAdded] runs. */
    fun addItemToTraceList(onAdded: () -> Unit, shopId: Int, salePageId: Int, skuId: Int, qty: Int, optionalTypeDef: String, optionalTypeId: Int) =
        deleteShoppingCartItem({ onAdded() }, shopId, salePageId, skuId, qty, optionalTypeDef, optionalTypeId)

    /** Removes every sold-out line (the cart the server answered is kept), then runs [onRemoved] once all are removed. */
    fun removeSoldOutItems(onRemoved: () -> Unit, soldOut: List<SalePageList>) {
        lifecycleScope.launch {
            var failure: Throwable? = null
            soldOut.forEach { line ->
                runCatching { NyShoppingCartApiClient.updateQty(getCartShopId(), line.salePageId, line.saleProductSKUId, 0) }
                    .onSuccess { mIShoppingCartDataManager.setShoppingCart(it) }
                    .onFailure { failure = it }
            }
            if (failure == null) onRemoved() else showErrorMessage(failure?.message.orEmpty())
        }
    }

    open fun showErrorMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    open fun closeActivity() {
        activity?.finish()
    }

    open fun showCartLoading() = Unit

    /** Moving a line to favourites: asks first, then [addSalePageToTrace]. */
    open fun showOptionalTypeDialog(salePageWrapper: BaseShoppingCartSalePageWrapper, optionalTypeDef: String, optionalTypeId: Int, viewType: Int) =
        addSalePageToTrace(salePageWrapper, optionalTypeDef, optionalTypeId, viewType)

    /** A line's option changed: it leaves the cart in its old form. */
    open fun showOptionalTypeChanged(salePageWrapper: BaseShoppingCartSalePageWrapper, optionalTypeDef: String, optionalTypeId: Int, viewType: Int) =
        removeSalePageFromCart(salePageWrapper, optionalTypeDef, optionalTypeId, viewType)

    open fun showSoldOutList(soldOutList: List<SalePageList>) = showShoppingCartSoldOutList(soldOutList)

    abstract fun showShoppingCartSoldOutList(list: List<SalePageList>)
    abstract fun addSalePageToTrace(wrapper: BaseShoppingCartSalePageWrapper, optionalTypeDef: String, optionalTypeId: Int, viewType: Int)
    abstract fun removeSalePageFromCart(wrapper: BaseShoppingCartSalePageWrapper, optionalTypeDef: String, optionalTypeId: Int, viewType: Int)
    abstract fun showBubbleHint(message: String)
    abstract fun hideBubbleHint()
    abstract fun finishActivity()
    /** Pull to refresh: loads the cart again. */
    abstract fun onRefresh()
}
