package com.torlanix.module.promotion.ui.basket.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v2.wrapper.PromoteSalePageWrapper
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * The classic promotion page's basket: the SKUs picked there, their count and total, and a button
 * that puts them all into the shopping cart.
 */
class BasketLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnBasketItemClickListener {
        /** The basket no longer holds the same items of sale page [basketItemId]. */
        fun onBasketItemChanged(basketItemId: Long)
        fun onBasketError(memberName: String)
        fun onClickTracking(basketSwitchStatus: String)
        fun onLoadingStart()
        fun onLoadingEnd()
        /** The shopper deleted a basket line. */
        fun removeBasketItem(basketId: Long, salePageId: Long, position: Int, skuName: String)
    }

    private class Item(val salePageId: Long, val title: String, val skuId: Long, var qty: Int, val skuName: String, val price: BigDecimal)

    private val items = mutableListOf<Item>()
    private var listener: OnBasketItemClickListener? = null
    private var isCrmMemberPromotion = false
    private var crmMemberLevel = ""
    private val summary: TextView
    private val itemRows: LinearLayout
    private val addToCart: Button

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.promotion_basket_layout, this, true)
        summary = findViewById(R.id.basket_summary)
        itemRows = findViewById(R.id.basket_items)
        addToCart = findViewById(R.id.basket_add_to_cart)
        addToCart.setOnClickListener {
            listener?.onClickTracking("basketGoToShoppingCart")
            putIntoCart()
        }
        render()
    }

    /** The ids of the sale pages in the basket. */
    val basketMap: Set<Long> get() = items.map { it.salePageId }.toSet()

    fun setOnBasketItemClickListener(listener: OnBasketItemClickListener) {
        this.listener = listener
    }

    fun setIsCrmMemberPromotion(isCrm: Boolean) {
        isCrmMemberPromotion = isCrm
    }

    fun setCrmMemberLevel(level: String) {
        crmMemberLevel = level
    }

    fun init(activity: Activity, promotionId: Int, shopId: Int, isShoppingCart: Boolean) {
        items.clear()
        render()
    }

    /** Adds [qty] of the SKU, to the same SKU's line when there is one. */
    fun addToBasket(wrapper: PromoteSalePageWrapper, promotionId: Int, skuId: Long, qty: Int, skuName: String, price: BigDecimal) {
        val salePageId = wrapper.salePage.salePageId.toLong()
        val line = items.firstOrNull { it.salePageId == salePageId && it.skuId == skuId }
        if (line != null) line.qty += qty else items += Item(salePageId, wrapper.salePage.title, skuId, qty, skuName, price)
        render()
    }

    /** Removes the basket lines of sale page [salePageId]. */
    fun removeFromBasket(basketId: Long, salePageId: Long, position: Int) {
        items.removeAll { it.salePageId == salePageId }
        render()
    }

    private fun render() {
        val total = items.fold(BigDecimal.ZERO) { sum, it -> sum + it.price * BigDecimal(it.qty) }
        summary.text = items.sumOf { it.qty }.let { resources.getQuantityString(R.plurals.basket_summary, it, it, PriceFormatHelper.parse(total).format()) }
        addToCart.isEnabled = items.isNotEmpty()
        itemRows.removeAllViews()
        items.forEachIndexed { index, item ->
            val row = LayoutInflater.from(context).inflate(R.layout.promotion_basket_item, itemRows, false)
            row.findViewById<TextView>(R.id.basket_item_title).text =
                listOf(item.title, item.skuName).filter { it.isNotEmpty() }.joinToString(" / ") + " x${item.qty}"
            row.findViewById<View>(R.id.basket_item_minus).visibility = GONE
            row.findViewById<View>(R.id.basket_item_plus).visibility = GONE
            row.findViewById<Button>(R.id.basket_item_delete).setOnClickListener {
                listener?.removeBasketItem(item.salePageId, item.salePageId, index, item.skuName)
            }
            itemRows.addView(row)
        }
    }

    /**
     * Inserts every basket line into the cart; lines that went in leave the basket. A refusal
     * of a member-only promotion names the member tier it is for.
     */
    private fun putIntoCart() {
        val scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        listener?.onLoadingStart()
        scope.launch {
            val before = basketMap
            val failed = insertIntoCart(context, items) { Triple(it.salePageId, it.skuId, it.qty) }
            listener?.onLoadingEnd()
            ShoppingCartCountHelper.refreshCount(null)
            render()
            (before - basketMap).forEach { listener?.onBasketItemChanged(it) }
            if (failed != null) listener?.onBasketError(if (isCrmMemberPromotion) "$crmMemberLevel: $failed" else failed)
            else summary.text = context.getString(R.string.basket_added_to_cart)
        }
    }
}

/**
 * Inserts the basket [items] into the cart in turn, each as its [line] (sale page id, SKU id, quantity);
 * those that went in leave [items]. Returns the first refusal's message (null when all went in).
 */
internal suspend fun <T> insertIntoCart(context: Context, items: MutableList<T>, line: (T) -> Triple<Long, Long, Int>): String? =
    items.toList().firstNotNullOfOrNull { item ->
        val (salePageId, skuId, qty) = line(item)
        val answer = runCatching { WebApiClient.insertShoppingCartItem(salePageId.toInt(), skuId.toInt(), qty) }.getOrNull()
        if (answer?.get("ReturnCode")?.asString == "API0001") { items.remove(item); null }
        else answer?.get("Message")?.takeIf { !it.isJsonNull }?.asString ?: context.getString(R.string.basket_add_to_cart_failed)
    }
