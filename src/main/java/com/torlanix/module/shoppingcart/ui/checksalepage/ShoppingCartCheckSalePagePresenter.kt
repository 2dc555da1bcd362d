package com.torlanix.module.shoppingcart.ui.checksalepage

import android.os.Bundle
import com.torlanix.base.modulecontract.shoppingcart.BaseShoppingCartSalePageWrapper
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartDataManager
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartWrapper
import com.torlanix.core.model.shoppingcart.v4.SelectedDeliveryPeriod
import com.torlanix.core.model.shoppingcart.v4.SelectedMaxDeliveryCount
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.module.shoppingcart.ui.IAbsShoppingCart
import com.torlanix.module.shoppingcart.ui.checksalepage.data.ButtonActionType
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.SalePageItemWrapper

/**
 * The check-sale-page's logic: turns the cart the data manager holds (as the server computed it) into rows,
 * changes quantities and removes lines through the view's server calls, and goes on to checkout.
 */
class ShoppingCartCheckSalePagePresenter(
    private val view: ShoppingCartCheckSalePageContract.View,
    private val dataManager: IShoppingCartDataManager,
    private val absShoppingCart: IAbsShoppingCart?,
) : ShoppingCartCheckSalePageContract.Presenter {
    private val items = ArrayList<IShoppingCartWrapper>()
    private var selectedDeliveryPeriod: SelectedDeliveryPeriod? = null
    private var selectedMaxDeliveryCount: SelectedMaxDeliveryCount? = null

    /** Opened for a cart that is full: the no-space message shows. */
    override fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState?.getBoolean(ARG_NO_SPACE) == true) view.showCartContent()
    }

    override fun countItemsOfType(vararg customItemViewType: Int) = items.count { it.getViewType() in customItemViewType }

    /** Moving the line to favourites. */
    override fun updateSalePageItem(salePageWrapper: BaseShoppingCartSalePageWrapper, viewType: Int) =
        view.showOptionalTypeDialog(salePageWrapper, "", 0, viewType)

    /** A line left the cart on the server: the rows follow the cart it answered. */
    override fun bindSalePageItem(salePageWrapper: BaseShoppingCartSalePageWrapper, viewType: Int) = show(dataManager.getShoppingCart())

    override fun increaseItemQty(salePageWrapper: BaseShoppingCartSalePageWrapper) {
        val old = salePageWrapper.getQty()
        salePageWrapper.setQty(old + 1)
        view.notifyItemQtyChanged(salePageWrapper, old)
    }

    /** One less; the last one asks whether to delete the line or move it to favourites. */
    override fun removeSalePage(salePageWrapper: BaseShoppingCartSalePageWrapper) {
        val old = salePageWrapper.getQty()
        if (old <= 1) return view.notifyItemRemoved(salePageWrapper, salePageWrapper.getViewType(), -1)
        salePageWrapper.setQty(old - 1)
        view.notifyItemQtyChanged(salePageWrapper, old)
    }

    /** The server took the quantity change: a line at zero leaves the rows. */
    override fun deleteSalePage(salePageWrapper: BaseShoppingCartSalePageWrapper) {
        if (salePageWrapper.getQty() <= 0) items.remove(salePageWrapper)
    }

    override fun replaceItemAt(index: Int, updatedItem: IShoppingCartWrapper) = items.add(index.coerceAtMost(items.size), updatedItem)

    override fun getShoppingCart(): ShoppingCartV4? = dataManager.getShoppingCart()

    /** Nothing is held between calls; the host activity cancels its own calls when the page stops. */
    override fun releaseResources() = Unit

    override fun onMaxDeliveryCountSelected(selectedMaxDeliveryCount: SelectedMaxDeliveryCount) {
        this.selectedMaxDeliveryCount = selectedMaxDeliveryCount
    }

    override fun onDeliveryPeriodSelected(selectedDeliveryPeriod: SelectedDeliveryPeriod) {
        this.selectedDeliveryPeriod = selectedDeliveryPeriod
    }

    /** Shows the cart the host loaded (loading it when there is none yet). */
    override fun submitOrder() {
        val cart = dataManager.getShoppingCart() ?: return refreshShoppingCart()
        show(cart)
    }

    /** Next step: on to checkout and delivery with a cart that has lines. */
    override fun clearInvalidItems() {
        val cart = dataManager.getShoppingCart()
        if (items.any { it is BaseShoppingCartSalePageWrapper }) view.showShoppingCart(cart)
    }

    override fun fetchShoppingCartSaleList(shouldShowProgressBar: Boolean) = refreshShoppingCart()

    override fun handleButtonAction(buttonAction: ButtonActionType, redirectPath: String?) {
        when (buttonAction) {
            ButtonActionType.Continue -> view.showShoppingCart(dataManager.getShoppingCart())
            ButtonActionType.Redirect -> redirectPath?.let { view.openRedirectUrl(it) }
            ButtonActionType.Close -> Unit
        }
    }

    override fun reloadCheckSalePage() = show(dataManager.getShoppingCart())

    override fun onSalePageSwiped(salePageWrapper: BaseShoppingCartSalePageWrapper, viewType: Int) =
        view.showOptionalTypeChanged(salePageWrapper, "", 0, viewType)

    override fun onSoldOutItemRemoved(salePageId: Int) {
        val line = items.filterIsInstance<BaseShoppingCartSalePageWrapper>().firstOrNull { it.getSalePageId() == salePageId } ?: return
        view.showOptionalTypeChanged(line, "", 0, line.getViewType())
    }

    /** Has the host load the cart again from the server. */
    override fun refreshShoppingCart() {
        val host = absShoppingCart ?: return
        host.calculateShoppingCart({ dataManager.setShoppingCart(it); show(it) }) { _, code, _ -> view.showApiError(code) }
    }

    private fun show(cart: ShoppingCartV4?) {
        val data = cart?.shoppingCartData
        val shopId = data?.shopId ?: 0
        items.clear()
        data?.salePageGroupList.orEmpty().flatMap { it.salePageList.orEmpty() }.forEach { items += SalePageItemWrapper(it, shopId) }
        if (items.isEmpty()) {
            view.showShoppingCartList(items)
            return view.showLoadingView()
        }
        items += ShoppingCartTotalWrapper(data!!)
        view.showShoppingCartList(items)
        view.updateShoppingCart(cart)
        view.hideProgressBar()
    }

    private companion object {
        const val ARG_NO_SPACE = "com.torlanix.shoppingcartv4.nospace"
    }
}
