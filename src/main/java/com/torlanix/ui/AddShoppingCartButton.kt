/*
 * A button that, when tapped, opens the SKU dialog for the sale page set on it. Screens set the
 * page, mode, regular order, collection ids and listener beforehand; each is read at tap time, so
 * later changes reach the next tap. A buy-now mode makes the dialog confirm as buy now; any other
 * mode, or none, confirms as add to cart.
 */
package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.data.SalePageListingAdditionalInfo
import com.torlanix.product.sku.ProductSKUDialogFragment
import com.torlanix.product.sku.repo.SkuConfirmBehavior

/** The add-to-cart (or buy-now) button of a sale page: it opens the SKU dialog for the page. */
open class AddShoppingCartButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    interface OnAddShoppingCart {
        fun onAddShoppingCartComplete(returnCode: ReturnCode)
        fun onAddShoppingCartStart()
    }

    private var mode: AddShoppingCartMode? = null
    private var salePage: SalePageWrapper? = null
    private var regularOrder: SalePageRegularOrder? = null
    private var memberCollectionIds: List<String> = emptyList()
    private var onAddShoppingCart: OnAddShoppingCart? = null
    private var isEnablePromotionPrice = false
    private var additionalInfo: SalePageListingAdditionalInfo? = null

    init {
        setOnClickListener { openSkuDialog() }
    }

    fun setMode(mode: AddShoppingCartMode) { this.mode = mode }
    /** [listener] hears each tap first (true for buy-now), then the SKU dialog opens. */
    fun setAddShoppingCartListener(listener: ProductBottomButton.AddToCartButtonClickListener?) {
        // Replaces the click listener set in init, so telling the outside listener and opening the
        // dialog stay in one handler.
        setOnClickListener {
            listener?.onAddToCart(mode is BuyNowShoppingCartMode)
            openSkuDialog()
        }
    }
    fun setonAddShoppingCartListener(listener: OnAddShoppingCart) { onAddShoppingCart = listener }
    fun setSalePageWrapper(salePage: SalePageWrapper?) { this.salePage = salePage }
    fun setSalePageRegularOrder(regularOrder: SalePageRegularOrder?) { this.regularOrder = regularOrder }
    fun setMemberCollectionIds(ids: List<String>) { memberCollectionIds = ids }
    fun setEnablePromotionPrice(enable: Boolean) { isEnablePromotionPrice = enable }
    fun setAdditionalInfo(info: SalePageListingAdditionalInfo?) { additionalInfo = info }

    private fun openSkuDialog() {
        // Nothing opens until a sale page is set, or when the view's context is not a
        // FragmentActivity, whose fragment manager the dialog needs.
        val page = salePage ?: return
        val activity = context as? FragmentActivity ?: return
        // With no mode set, the dialog gets a ProductMode and add-to-cart confirmation; the add
        // listener is handed over at each opening.
        ProductSKUDialogFragment.newInstance(
            page, regularOrder, mode ?: ProductMode(),
            if (mode is BuyNowShoppingCartMode) SkuConfirmBehavior.BuyNow else SkuConfirmBehavior.AddToCart,
            null, null, memberCollectionIds,
        ).apply {
            // The listener hears each add start and the shop's answer.
            setOnAddShoppingCartListener(onAddShoppingCart)
        }.show(activity.supportFragmentManager, "TagSKU")
    }
}
