/*
 * Declares both sides of the check-sale page. View lists the calls that render cart rows, dialogs,
 * errors, loading states, footers and hints. Presenter lists the operations the page can request,
 * from loading and editing items to choosing delivery options and submitting the order.
 * Implementers must supply every member. Default arguments cover three cases: a null dialog
 * listener, Toast.LENGTH_SHORT for toasts, and no progress bar when fetching the sale list. Items
 * pass between the two sides as IShoppingCartWrapper and BaseShoppingCartSalePageWrapper, with
 * ShoppingCartV4 as the whole cart.
 */
package com.torlanix.module.shoppingcart.ui.checksalepage

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import com.torlanix.base.modulecontract.shoppingcart.BaseShoppingCartSalePageWrapper
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartWrapper
import com.torlanix.core.model.shoppingcart.v4.SalePageList
import com.torlanix.core.model.shoppingcart.v4.SelectedDeliveryPeriod
import com.torlanix.core.model.shoppingcart.v4.SelectedMaxDeliveryCount
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.module.shoppingcart.ui.checksalepage.data.ButtonActionType
import com.torlanix.module.shoppingcart.ui.checksalepage.data.NextStepAlertWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.loyaltypoint.LoyaltyPointFooterDataWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.shippingfooter.ShippingFooterController
import java.math.BigDecimal

interface ShoppingCartCheckSalePageContract {

    interface View {

        /**
         * The return type is nullable, so callers must cope with no Context.
         */
        fun getContext(): Context?

        fun showConfirmMessageDialogue(message: String, listener: DialogInterface.OnClickListener? = null)

        fun showShoppingCartList(shoppingCartDataList: ArrayList<IShoppingCartWrapper>)

        fun showShoppingCart(shoppingCartV4: ShoppingCartV4?)

        /**
         * This and showOptionalTypeDialog take the same four values, so a presenter can pass one
         * set of arguments to either.
         */
        fun showOptionalTypeChanged(salePageWrapper: BaseShoppingCartSalePageWrapper, optionalTypeDef: String, optionalTypeId: Int, viewType: Int)

        fun showOptionalTypeDialog(salePageWrapper: BaseShoppingCartSalePageWrapper, optionalTypeDef: String, optionalTypeId: Int, viewType: Int)

        fun closeActivity()

        fun showUnReachPurchaseExtraAmount(unReachPurchaseExtraAmount: BigDecimal)

        fun showMaximumPriceLimit(priceLimit: BigDecimal)

        fun showMinimumPriceLimit(priceLimit: BigDecimal)

        /**
         * Callers may omit duration. Kotlin then passes Toast.LENGTH_SHORT, and an override cannot
         * change that default.
         */
        fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT)

        /**
         * Both arguments are nullable, so an implementation must handle a missing throwable, a
         * missing code, or both.
         */
        fun showError(throwable: Throwable?, errorCode: String?)

        fun showErrorMessage(message: String)

        fun showEmptyCart()

        fun showEmptyView()

        fun showOnlyEmptyView()

        fun hideProgressBar()

        fun dismissDialog()

        fun showApiError(errorCode: String?)

        /**
         * Unlike notifyItemQtyChanged, this also takes the viewType and a swipe position along
         * with the wrapper.
         */
        fun notifyItemRemoved(salePageWrapper: BaseShoppingCartSalePageWrapper, viewType: Int, swipePosition: Int)

        /**
         * The view receives the earlier quantity as originalQty together with the wrapper.
         */
        fun notifyItemQtyChanged(salePageWrapper: BaseShoppingCartSalePageWrapper, originalQty: Int)

        fun showDialog(listener: DialogInterface.OnClickListener?)

        fun showCartLoading()

        fun showCartContent()

        fun hideCartContent()

        fun hideCheckoutButton()

        fun showLoading()

        fun dismissProgress()

        fun getShippingFooterController(): ShippingFooterController

        fun showNextStepAlert(nextStepAlertWrapper: NextStepAlertWrapper)

        /**
         * Both listeners are required here, unlike the optional listener of
         * showConfirmMessageDialogue.
         */
        fun showThreeButtonDialog(
                message: String,
                positiveClick: DialogInterface.OnClickListener,
                neutralClick: DialogInterface.OnClickListener
        )

        fun openRedirectUrl(redirectUrl: String)

        fun showSoldOutList(soldOutList: List<SalePageList>)

        fun clearSoldOutList()

        /**
         * The next step is passed as a lambda, so the view decides whether and when it runs.
         */
        fun showPromotionAlert(promotionCount: Int, onContinue: () -> Unit)

        /**
         * The callback receives a Boolean plus the loyalty point deduction and the sale page
         * pricing, both as BigDecimal.
         */
        fun setLoyaltyPointFooter(
                loyaltyFooterDataWrapper: LoyaltyPointFooterDataWrapper,
                onDataChanged: (Boolean, loyaltyPointDeduction: BigDecimal, loyaltyPricingSalePage: BigDecimal) -> Unit
        )

        fun updateShoppingCart(shoppingCartV4: ShoppingCartV4)

        fun showBubbleHint(message: String)

        fun hideBubbleHint()
    }

    interface Presenter {

        fun restoreState(savedInstanceState: Bundle?)

        /**
         * Declared vararg, so one call can count several view types at once.
         */
        fun countItemsOfType(vararg customItemViewType: Int): Int

        fun updateSalePageItem(salePageWrapper: BaseShoppingCartSalePageWrapper, viewType: Int)

        fun bindSalePageItem(salePageWrapper: BaseShoppingCartSalePageWrapper, viewType: Int)

        fun increaseItemQty(salePageWrapper: BaseShoppingCartSalePageWrapper)

        fun removeSalePage(salePageWrapper: BaseShoppingCartSalePageWrapper)

        fun deleteSalePage(salePageWrapper: BaseShoppingCartSalePageWrapper)

        /**
         * Works by position in the cart list, so the index must lie inside that list.
         */
        fun replaceItemAt(index: Int, updatedItem: IShoppingCartWrapper)

        /**
         * The return type is nullable, so callers must handle a missing cart.
         */
        fun getShoppingCart(): ShoppingCartV4?

        fun releaseResources()

        fun onMaxDeliveryCountSelected(selectedMaxDeliveryCount: SelectedMaxDeliveryCount)

        fun onDeliveryPeriodSelected(selectedDeliveryPeriod: SelectedDeliveryPeriod)

        fun submitOrder()

        fun clearInvalidItems()

        /**
         * Defaults to false when called through this interface. Implementations cannot redefine
         * the default, because Kotlin takes it from the interface.
         */
        fun fetchShoppingCartSaleList(shouldShowProgressBar: Boolean = false)

        fun handleButtonAction(buttonAction: ButtonActionType, redirectPath: String?)

        fun reloadCheckSalePage()

        fun onSalePageSwiped(salePageWrapper: BaseShoppingCartSalePageWrapper, viewType: Int)

        fun onSoldOutItemRemoved(salePageId: Int)

        fun refreshShoppingCart()
    }
}
