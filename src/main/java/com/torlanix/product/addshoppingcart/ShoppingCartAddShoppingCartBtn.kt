/*
 * An add-to-cart button that runs in cart product-content mode from construction on.
 * setSalePageData forwards each piece of sale page data to the base class setters and stores the
 * status listener. The add listener is stored separately through its own setter.
 */
package com.torlanix.product.addshoppingcart

import android.content.Context
import android.util.AttributeSet
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.data.SalePageListingAdditionalInfo
import com.torlanix.ui.AddShoppingCartButton
import com.torlanix.ui.ShoppingCartProductContentMode

/** The product page's add-to-cart button when the page is opened from the cart. */
class ShoppingCartAddShoppingCartBtn(context: Context, attrs: AttributeSet?) : AddShoppingCartButton(context, attrs) {
    interface IOnAddShoppingCartListener {
        fun onFinish()
    }

    /**
     * Adds no members, so any IOnAddShoppingCartFinishListener can be passed where an
     * IOnAddShoppingCartListener is expected.
     */
    interface IOnAddShoppingCartFinishListener : IOnAddShoppingCartListener

    /** The page became unavailable while open. */
    interface IOnStatusChangeListener {
        fun onClose()
    }

    private var addListener: IOnAddShoppingCartListener? = null
    private var statusChangeListener: IOnStatusChangeListener? = null

    init {
        // Set in init so every instance, including one inflated from XML, is in cart mode before
        // any data arrives.
        setMode(ShoppingCartProductContentMode())
    }

    fun setOnAddShoppingCartListener(listener: IOnAddShoppingCartListener?) {
        addListener = listener
    }

    /**
     * Null salePage or regularOrder is passed on unchanged. The given status listener replaces the
     * previous one, and null clears it.
     */
    fun setSalePageData(
        salePage: SalePageWrapper?,
        regularOrder: SalePageRegularOrder?,
        memberCollectionIds: List<String>,
        additionalInfo: SalePageListingAdditionalInfo,
        statusChangeListener: IOnStatusChangeListener?,
    ) {
        setSalePageWrapper(salePage)
        setSalePageRegularOrder(regularOrder)
        setMemberCollectionIds(memberCollectionIds)
        setAdditionalInfo(additionalInfo)
        this.statusChangeListener = statusChangeListener
    }
}
