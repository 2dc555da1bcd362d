package com.torlanix.module.shoppingcart.ui.checksalepage

import android.os.Bundle
import com.torlanix.base.modulecontract.shoppingcart.BaseShoppingCartSalePageWrapper
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartDataManager
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartWrapper
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.core.model.shoppingcart.v4.SelectedDeliveryPeriod
import com.torlanix.core.model.shoppingcart.v4.SelectedMaxDeliveryCount
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartData
import com.torlanix.data.model.shoppingcart.promotion.ShoppingCartPromotionResponse
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.module.shoppingcart.ui.IAbsShoppingCart
import io.reactivex.android.schedulers.AndroidSchedulers
import com.torlanix.module.shoppingcart.ui.checksalepage.data.ButtonActionType
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.SalePageItemWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.SoldOutSalePageWrapper

/**
 * The check-sale-page's logic: turns the cart the server computed into rows (sold-out lines apart) with the promotion
 * hints and gift promotions of [repo], changes quantities and removes lines through the view's server calls, and submits the order to
 * checkout (after the server's e-coupon check) once no sold-out line is left.
 */
class ShoppingCartCheckSalePagePresenter(
    private val view: ShoppingCartCheckSalePageContract.View,
    private val dataManager: IShoppingCartDataManager,
    private val absShoppingCart: IAbsShoppingCart?,
    private val repo: ShoppingCartCheckSalePageRepo = ShoppingCartCheckSalePageRepo(),
) : ShoppingCartCheckSalePageContract.Presenter {
    private val items get() = repo.cartWrapperList
    private val disposables = CompositeDisposableHelper()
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
    override fun bindSalePageItem(salePageWrapper: BaseShoppingCartSalePageWrapper, viewType: Int) = reloadCheckSalePage()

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

    override fun getShoppingCart(): ShoppingCartV4? = repo.shoppingCart ?: dataManager.getShoppingCart()

    /** Drops the calls still running (the promotion hints). */
    override fun releaseResources() = disposables.clear()

    override fun onMaxDeliveryCountSelected(selectedMaxDeliveryCount: SelectedMaxDeliveryCount) {
        this.selectedMaxDeliveryCount = selectedMaxDeliveryCount
    }

    override fun onDeliveryPeriodSelected(selectedDeliveryPeriod: SelectedDeliveryPeriod) {
        this.selectedDeliveryPeriod = selectedDeliveryPeriod
    }

    /** The cart is submitted to the server for its check (quantities, promotions, totals); the rows follow its answer. */
    override fun submitOrder() = refreshShoppingCart()

    /** With a cart that has lines, the e-coupons held for it are checked on the server; then the order goes on to checkout and delivery. */
    private fun goToCheckout() {
        if (items.none { it is BaseShoppingCartSalePageWrapper }) return
        val cart = getShoppingCart()
        disposables.add(repo.redeemEcoupon(cart?.shoppingCartData?.shopId ?: 0).observeOn(AndroidSchedulers.mainThread()).subscribe({ code ->
            if (code.ReturnCode == "API0001") view.showShoppingCart(cart) else view.showConfirmMessageDialogue(code.Message.orEmpty())
        }, { view.showApiError(null) }))
    }

    /**
     * Sold-out lines leave the cart first (the view asks, removes them and calls this again); a reached gift promotion with
     * no gift chosen is reminded of; then the order goes on to checkout.
     */
    override fun clearInvalidItems() {
        show(dataManager.getShoppingCart(), fresh = false)
        val soldOut = items.filterIsInstance<SoldOutSalePageWrapper>().map { it.salePage }
        if (soldOut.isNotEmpty()) return view.showSoldOutList(soldOut)
        // The promotions the cart reaches as it is now (the held answer may be for the cart before a change).
        val data = dataManager.getShoppingCart()?.shoppingCartData
        disposables.add(repo.fetchPromotionResponse(data).subscribe({ response ->
            val giftsToChoose = giftRows(response, data).count { it.chosenGift == null }
            if (giftsToChoose > 0) view.showPromotionAlert(giftsToChoose) { goToCheckout() } else goToCheckout()
        }, { view.showApiError(null) }))
    }

    /** A row per reached promotion with gifts, with the gift the cart chose for it. */
    private fun giftRows(response: ShoppingCartPromotionResponse, data: ShoppingCartData?) =
        response.data.reachedPromotionList.filter { it.gifts.isNotEmpty() }.map { p ->
            ShoppingCartGiftWrapper(p.promotionId.toInt(), p.title, data?.selectedGiftList?.firstOrNull { it.promotionId == p.promotionId }?.gift)
        }

    override fun fetchShoppingCartSaleList(shouldShowProgressBar: Boolean) {
        if (shouldShowProgressBar) view.clearSoldOutList()
        refreshShoppingCart()
    }

    override fun handleButtonAction(buttonAction: ButtonActionType, redirectPath: String?) {
        when (buttonAction) {
            ButtonActionType.Continue -> goToCheckout()
            ButtonActionType.Redirect -> redirectPath?.let { view.openRedirectUrl(it) }
            ButtonActionType.Close -> Unit
        }
    }

    /** After a line changed on the server the cart is recomputed with its choices (e-coupon, gifts), as Calculate does; the rows follow. */
    override fun reloadCheckSalePage() = refreshShoppingCart()

    override fun onSalePageSwiped(salePageWrapper: BaseShoppingCartSalePageWrapper, viewType: Int) =
        view.showOptionalTypeChanged(salePageWrapper, "", 0, viewType)

    override fun onSoldOutItemRemoved(salePageId: Int) {
        val line = items.filterIsInstance<BaseShoppingCartSalePageWrapper>().firstOrNull { it.getSalePageId() == salePageId } ?: return
        view.showOptionalTypeChanged(line, "", 0, line.getViewType())
    }

    /**
     * Has the host recompute the cart on the server, without the choices of a checkout left (shipping, delivery and pay
     * type, pay promotion): as its coupon list and a checkout opened anew, the page prices the shop's first shipping type.
     */
    override fun refreshShoppingCart() {
        val host = absShoppingCart ?: return
        with(dataManager) { selectPosition(0); selectDeliveryType(0); selectPromotion(0, 0L); setChannel("") }
        host.calculateShoppingCart({ show(it, fresh = true) }) { _, code, t ->
            view.hideCheckoutButton()
            view.showError(t, code)
            view.showApiError(code)
        }
    }

    private fun show(cart: ShoppingCartV4?, fresh: Boolean) {
        disposables.clear()
        repo.shoppingCart = cart
        val data = cart?.shoppingCartData
        val shopId = data?.shopId ?: 0
        items.clear()
        data?.salePageGroupList.orEmpty().flatMap { it.salePageList.orEmpty() }
            .forEach { items += if (it.isSoldOut) SoldOutSalePageWrapper(it, shopId) else SalePageItemWrapper(it, shopId) }
        view.hideCheckoutButton()
        if (items.isEmpty()) {
            view.showShoppingCartList(items)
            view.showEmptyCart()
            return view.showOnlyEmptyView()
        }
        items += ShoppingCartTotalWrapper(data!!)
        items += ShoppingCartCouponWrapper()
        view.showShoppingCartList(items)
        view.updateShoppingCart(cart)
        view.hideProgressBar()
        // The first unreached promotion's hint (what is missing) shows in the bubble; a reached promotion with gifts gets
        // a row to choose its gift.
        val hints = if (fresh) repo.fetchPromotionResponse(data) else repo.getPromotionResponse(data)
        disposables.add(hints.subscribe({ response ->
            response.data.unreachedPromotionList.firstOrNull()?.hint?.let { view.showBubbleHint(it) } ?: view.hideBubbleHint()
            val giftRows = giftRows(response, data)
            if (giftRows.isNotEmpty()) view.showShoppingCartList(items.apply { addAll(giftRows) })
        }, { view.hideBubbleHint() }))
    }

    private companion object {
        const val ARG_NO_SPACE = "com.torlanix.shoppingcartv4.nospace"
    }
}
