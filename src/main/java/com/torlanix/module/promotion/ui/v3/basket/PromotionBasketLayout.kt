/*
 * Keeps the shopper's promotion basket as a list of lines and redraws the whole view from that
 * list. addItem, changeItemQty, removeItem and setItems change the lines, and each change ends in
 * changed, which re-renders and tells the listener. Quantity limits are enforced here, while
 * removal at zero, deletes and row quantity taps are handed to the listener. render rebuilds both
 * summaries and every row, so rows keep no state of their own. Login and the return to the cart
 * use the activity given to setup, and putIntoCart needs the view attached to a lifecycle owner.
 */
package com.torlanix.module.promotion.ui.v3.basket

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.model.promotion.v3.PromotionEngineCalculateSalePage
import com.torlanix.data.model.promotion.v3.PromotionEngineGroup
import com.torlanix.data.model.promotion.v3.PromotionEngineTypeEnum
import com.torlanix.data.model.promotion.v3.RelatedItemGroupEntity
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.basket.view.insertIntoCart
import com.torlanix.module.promotion.ui.v3.salepagelist.wrapper.PromotionSalePageWrapper
import com.torlanix.nineyirouter.NyRouterEngine
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * The promotion basket: the SKUs picked on the promotion page (under their group's title in grouped-piece mode), their
 * count and total, what the cart already holds (opened from the cart), and a button that puts them all into the
 * shopping cart; a page opened from the cart then goes back to it.
 */
class PromotionBasketLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Callbacks for what the basket does not settle itself: row taps for quantity and deletion,
     * removal when a quantity would reach zero, loading and errors around the cart insert, login,
     * and basket or type changes.
     */
    interface OnBasketItemClickListener {
        fun onMinusClick(salePageId: Long, skuId: Long, skuText: String, price: BigDecimal, imageUrl: String, title: String, maxQty: Int, relatedItemGroups: List<RelatedItemGroupEntity>?)
        fun onPlusClick(salePageId: Long, skuId: Long, skuText: String, price: BigDecimal, imageUrl: String, title: String, maxQty: Int, relatedItemGroups: List<RelatedItemGroupEntity>?)
        fun onDeleteClick(salePageId: Long, skuId: Long, relatedItemGroups: List<RelatedItemGroupEntity>?, title: String, itemPosition: Int)
        fun onRemoveItem(salePageId: Long, skuId: Long, relatedItemGroups: List<RelatedItemGroupEntity>?, itemPosition: Int, title: String)
        fun onHideLoading()
        fun onShowLoading()
        fun onError(errMsg: String)
        fun onRedirectToGroup(redirectGroupTitle: String)
        fun onItemClick(salePageId: Long)
        fun onLoginResult()
        fun onOverMaxQty(maxQty: Int)
        fun onBasketChanged()
        fun onGoToPromotionPage()
        fun onTypeChanged(type: String)
    }

    /**
     * The basket's own lines, the only list the rows, the totals and putIntoCart use; a line's
     * quantity is changed in place on the same object.
     */
    private val items = mutableListOf<PromotionEngineCalculateSalePage>()
    /**
     * The cart's lines, shown only as a count and amount in cartSummary; nothing here edits them.
     */
    private val cartItems = mutableListOf<PromotionEngineCalculateSalePage>()
    private var listener: OnBasketItemClickListener? = null
    private var engineType: PromotionEngineTypeEnum? = null
    private var activity: Activity? = null
    private var isShoppingCart = false
    private var groups: List<PromotionEngineGroup> = emptyList()
    /**
     * groups and isGroupPiece are read only by render, to split the rows by tab.
     */
    private var isGroupPiece = false
    private val cartSummary: TextView
    private val summary: TextView
    private val itemRows: LinearLayout
    private val loginHint: TextView
    private val addToCart: Button

    /**
     * render runs once here, so the summary shows an empty basket with a count of 0 before setup
     * is called.
     */
    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.promotion_basket_layout, this, true)
        summary = findViewById(R.id.basket_summary)
        cartSummary = findViewById(R.id.basket_cart_summary)
        itemRows = findViewById(R.id.basket_items)
        loginHint = findViewById(R.id.basket_login_hint)
        addToCart = findViewById(R.id.basket_add_to_cart)
        addToCart.setOnClickListener { putIntoCart() }
        loginHint.setOnClickListener { logIn() }
        render()
    }

    val promotionEngineType: PromotionEngineTypeEnum? get() = engineType
    /**
     * A copy, so callers cannot change the basket without the methods that re-render it.
     */
    val basketItemList: List<PromotionEngineCalculateSalePage> get() = items.toList()
    /**
     * Lines keyed by sale page id: one sale page with two SKUs gives one key holding two lines;
     * groupedBasketItemList does the same by tagId.
     */
    val basketMap: Map<Long, List<PromotionEngineCalculateSalePage>> get() = items.groupBy { it.salePageId }
    val groupedBasketItemList: Map<String, List<PromotionEngineCalculateSalePage>> get() = items.groupBy { it.tagId }

    fun setPromotionEngineType(type: PromotionEngineTypeEnum?) {
        // The listener hears only a real change, and hears it before engineType is updated; a null
        // type is reported as an empty name.
        if (type != engineType) listener?.onTypeChanged(type?.name.orEmpty())
        engineType = type
    }

    /** The page's [activity], opened from the cart or not, and the tabs' [groups] that lines go under in grouped-piece mode; amounts show as PriceFormatHelper formats prices (the shop's currency mark). */
    @Suppress("UNUSED_PARAMETER")
    fun setup(activity: Activity, promotionId: Int, currencyMark: String, isShoppingCart: Boolean, groups: List<PromotionEngineGroup>, isGroupPiece: Boolean) {
        this.activity = activity
        this.isShoppingCart = isShoppingCart
        this.groups = groups
        this.isGroupPiece = isGroupPiece
        render()
    }

    fun setOnBasketItemClickListener(listener: OnBasketItemClickListener) {
        this.listener = listener
    }

    /** Adds [qty] of the SKU (to the same SKU's line if there is one), refused over [MAX_QTY] of one SKU. */
    fun addItem(
        wrapper: PromotionSalePageWrapper, skuId: Long, qty: Int, skuPropertyName: String, price: BigDecimal,
        isFromSku: Boolean, title: String, tagId: String, pairsPoints: Int?, pairsPrice: BigDecimal?, pointsPayId: Long?,
        relatedItemGroups: List<RelatedItemGroupEntity>?, overMaxListener: OnAddItemOverBuyMaxCountListener,
    ) {
        val salePageId = wrapper.salePageData.salePageId
        // A line counts as the same SKU only if its related item groups are equal too; lists
        // compare by contents, so the same SKU with other related items gets its own line.
        val line = items.firstOrNull { it.salePageId == salePageId && it.skuId == skuId && it.relatedItemGroups == relatedItemGroups }
        // The limit counts what the line already holds: with 8 in the line, adding 3 gives 11,
        // which is over 10, so the listener is told 10 and nothing is added. A new line starts
        // from 0.
        if ((line?.qty ?: 0) + qty > MAX_QTY) {
            overMaxListener.onOverMaxCount(MAX_QTY)
            return
        }
        // An existing line grows in place; otherwise a new line goes at the end, which fixes its
        // row position.
        if (line != null) line.qty += qty
        else items += PromotionEngineCalculateSalePage(salePageId, skuId, qty, skuPropertyName, price, title, tagId, relatedItemGroups)
        changed()
    }

    fun removeItem(salePageId: Long, skuId: Long, relatedItemGroups: List<RelatedItemGroupEntity>?, position: Int) {
        // Drops every matching line without asking; changeItemQty is the path that asks first.
        items.removeAll { it.salePageId == salePageId && it.skuId == skuId && it.relatedItemGroups == relatedItemGroups }
        changed()
    }

    /** Changes a line's quantity by [delta]; at 0 the shopper is asked whether to remove it. */
    fun changeItemQty(salePageId: Long, skuId: Long, relatedItemGroups: List<RelatedItemGroupEntity>?, delta: Int) {
        val index = items.indexOfFirst { it.salePageId == salePageId && it.skuId == skuId && it.relatedItemGroups == relatedItemGroups }
        // An unknown line leaves the basket unchanged and tells no one.
        val line = items.getOrNull(index) ?: return
        when {
            // The cases are checked in order: going over MAX_QTY is refused, reaching 0 or below
            // goes to the listener with the line's index and title, and only a result from 1 to 10
            // changes the quantity here.
            line.qty + delta > MAX_QTY -> listener?.onOverMaxQty(MAX_QTY)
            line.qty + delta <= 0 -> listener?.onRemoveItem(salePageId, skuId, relatedItemGroups, index, line.title)
            else -> { line.qty += delta; changed() }
        }
    }

    /**
     * Replaces every line with the given ones and notifies the listener like any other change.
     */
    fun setItems(list: List<PromotionEngineCalculateSalePage>) {
        items.clear()
        items += list
        changed()
    }

    fun setBasketLoginVisibility(isShow: Boolean) {
        loginHint.visibility = if (isShow) VISIBLE else GONE
    }

    /** The cart's items of this promotion (when opened from the cart). */
    fun setShoppingCartItems(list: ArrayList<PromotionEngineCalculateSalePage>) {
        // Re-renders without onBasketChanged, since the basket's own lines are untouched.
        cartItems.clear()
        cartItems += list
        render()
    }

    /**
     * Every basket edit must end here, so the view and the listener stay in step with items.
     */
    private fun changed() {
        render()
        listener?.onBasketChanged()
    }

    /**
     * Sums price times quantity over the lines before formatting: lines of 100 x 2 and 50 x 1 give
     * 250.
     */
    private fun amount(lines: List<PromotionEngineCalculateSalePage>) =
        PriceFormatHelper.parse(lines.fold(BigDecimal.ZERO) { sum, it -> sum + it.price * BigDecimal(it.qty) }).format()

    private fun render() {
        // The total quantity picks the plural form and is also the first format argument; the
        // amount is the second.
        summary.text = items.sumOf { it.qty }.let { resources.getQuantityString(R.plurals.basket_summary, it, it, amount(items)) }
        cartSummary.visibility = if (cartItems.isEmpty()) GONE else VISIBLE
        cartSummary.text = cartItems.sumOf { it.qty }.let { resources.getQuantityString(R.plurals.basket_cart_summary, it, it, amount(cartItems)) }
        // An empty basket cannot be sent to the cart.
        addToCart.isEnabled = items.isNotEmpty()
        // Every render rebuilds all rows from scratch.
        itemRows.removeAllViews()
        // Grouped-piece mode lists the lines under their group's title, which shows the group's tab.
        val sections = if (isGroupPiece) groups.map { g -> g to items.filter { it.tagId == g.groupId } }.filter { it.second.isNotEmpty() } else listOf(null to items)
        // Outside grouped-piece mode there is one untitled section holding every line. In
        // grouped-piece mode only groups that hold lines get a title, in the groups' order, and a
        // line whose tagId matches no groupId gets no row.
        sections.forEach { (group, lines) ->
            group?.let { g -> itemRows.addView(TextView(context).apply { text = g.title; setOnClickListener { listener?.onRedirectToGroup(g.title) } }) }
            // The index passed on is the line's place in the whole basket, not in its section, so
            // delete callbacks refer to positions in items.
            lines.forEach { item -> addRow(item, items.indexOf(item)) }
        }
    }

    private fun addRow(item: PromotionEngineCalculateSalePage, index: Int) {
        val row = LayoutInflater.from(context).inflate(R.layout.promotion_basket_item, itemRows, false)
        row.findViewById<TextView>(R.id.basket_item_title).text =
            listOf(item.title, item.skuPropertyName).filter { it.isNotEmpty() }.joinToString(" / ") + " x${item.qty}"
        row.findViewById<TextView>(R.id.basket_item_title).setOnClickListener { listener?.onItemClick(item.salePageId) }
        row.findViewById<Button>(R.id.basket_item_minus).setOnClickListener {
            // Lines keep no image URL, so an empty one is passed, and MAX_QTY is given as the
            // line's limit.
            listener?.onMinusClick(item.salePageId, item.skuId, item.skuPropertyName, item.price, "", item.title, MAX_QTY, item.relatedItemGroups)
        }
        row.findViewById<Button>(R.id.basket_item_plus).setOnClickListener {
            listener?.onPlusClick(item.salePageId, item.skuId, item.skuPropertyName, item.price, "", item.title, MAX_QTY, item.relatedItemGroups)
        }
        row.findViewById<Button>(R.id.basket_item_delete).setOnClickListener {
            // The index is captured at render time; every change re-renders, so it stays current
            // as long as the row exists.
            listener?.onDeleteClick(item.salePageId, item.skuId, item.relatedItemGroups, item.title, index)
        }
        itemRows.addView(row)
    }

    /** The login page, opened from the page's activity; back logged in, the listener reloads the page for the member. */
    private fun logIn() {
        // Without a ComponentActivity from setup, or a login intent from the router, the tap does
        // nothing.
        val activity = activity as? ComponentActivity ?: return
        val login = NyRouterEngine.getInstance().intentFor(activity, NyRouteDestinations.toLoginMainActivity()) ?: return
        // launcher is declared first as a var so the result callback can unregister its own
        // registration, which frees the key for the next tap.
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register("promotionBasketLogin", ActivityResultContracts.StartActivityForResult()) {
            launcher?.unregister()
            // Only a completed login reaches the listener; backing out leaves the page as it is.
            if (LoginStatusHelper.isLoggedIn()) listener?.onLoginResult()
        }
        launcher.launch(login)
    }

    /** Inserts every basket line into the cart; the basket empties when all went in. */
    private fun putIntoCart() {
        // When the view has no lifecycle owner, the tap does nothing, and no loading indicator is
        // shown either.
        val scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        listener?.onShowLoading()
        scope.launch {
            // Each line goes in as its sale page id, SKU id and quantity; a non-null result is the
            // failure message passed to onError.
            val failed = insertIntoCart(context, items) { Triple(it.salePageId, it.skuId, it.qty) }
            listener?.onHideLoading()
            // The cart count is refreshed and the basket re-rendered whatever the outcome.
            ShoppingCartCountHelper.refreshCount(null)
            changed()
            // On success, a page opened from the cart closes. Otherwise the summary is overwritten
            // after changed, so the added-to-cart text stays until the next render.
            if (failed != null) listener?.onError(failed)
            else if (isShoppingCart) activity?.finish()
            else summary.text = context.getString(R.string.basket_added_to_cart)
        }
    }

    companion object {
        /** The most of one SKU the basket takes. */
        const val MAX_QTY = 10
    }
}
