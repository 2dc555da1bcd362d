package com.torlanix.module.shoppingcart.ui.checksalepage.buyextra

import java.math.BigDecimal

/** Add-on (buy extra) items offered in the cart. */
interface IBuyExtraComponent {
    /** Told when an add-on item was put into the cart: the cart is loaded again. */
    fun interface OnAddedToCartListener {
        fun onRefresh()
    }

    fun isEnabled(): Boolean
    fun hasItems(): Boolean
}

/** The cart page that shows add-on rows. */
interface IShoppingCartBuyExtraView {
    fun showUnReachPurchaseExtraAmount(unReachPurchaseExtraAmount: BigDecimal)
    fun addBuyExtraItem()
    fun addThresholdBuyExtraItem()
}

/** The add-on items the shop offers with the cart; [items] are their sale page ids. */
class BuyExtraComponent(private val items: List<Int> = emptyList(), private val enabled: Boolean = false) : IBuyExtraComponent {
    private var listener: IBuyExtraComponent.OnAddedToCartListener? = null
    private var view: IShoppingCartBuyExtraView? = null
    var isShown = false
        private set

    override fun isEnabled() = enabled
    override fun hasItems() = items.isNotEmpty()
    fun setOnAddedToCartListener(listener: IBuyExtraComponent.OnAddedToCartListener?) { this.listener = listener }
    fun attachView(view: IShoppingCartBuyExtraView) { this.view = view }
    fun detachView(view: IShoppingCartBuyExtraView) { if (this.view === view) this.view = null }
    fun hide() { isShown = false }
    fun pause() = Unit
}

/** Add-on items unlocked once the cart reaches an amount; [unReachAmount] is what is still missing. */
class ThresholdBuyExtraComponent(private val items: List<Int> = emptyList(), private val enabled: Boolean = false) : IBuyExtraComponent {
    private val listeners = mutableListOf<IBuyExtraComponent.OnAddedToCartListener>()
    private var view: IShoppingCartBuyExtraView? = null
    var unReachAmount: BigDecimal = BigDecimal.ZERO
        private set
    var isShown = false
        private set

    override fun isEnabled() = enabled
    override fun hasItems() = items.isNotEmpty()
    fun setUnReachAmount(amount: BigDecimal) { unReachAmount = amount }
    fun show() { isShown = true }
    fun dismiss() { isShown = false }
    fun addOnAddedToCartListener(listener: IBuyExtraComponent.OnAddedToCartListener) { listeners += listener }
    fun bindView(view: IShoppingCartBuyExtraView) { this.view = view }
    fun unbindView(view: IShoppingCartBuyExtraView) { if (this.view === view) this.view = null }
}
