package com.torlanix.product.sku

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.torlanix.R
import com.torlanix.backinstockalert.dialog.BackInStockHelper
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.core.model.salepagev2info.SoldOutActionType
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.data.SpecChartData
import com.torlanix.product.sku.repo.SkuConfirmBehavior
import com.torlanix.ui.AddShoppingCartButton
import com.torlanix.ui.AddShoppingCartMode
import kotlinx.coroutines.launch

/**
 * The SKU (spec) dialog: one button per SKU of the sale page. Choosing one adds it to the cart
 * (InsertItem) and shows the answer (buy now then opens the cart); a sold-out SKU is disabled, or,
 * on a page that takes back-in-stock alerts, sets the alert for that SKU.
 */
class ProductSKUDialogFragment : com.torlanix.base.views.custom.NyBottomSheetDialogFragment() {
    private var salePage: SalePageWrapper? = null
    /** Choosing a SKU puts it in the promotion basket (a sticky BasketSkuEvent) instead of the cart. */
    private var toBasket = false
    /** Buy now: once the chosen SKU is in the cart, the cart opens. */
    private var toCheckout = false
    private var onFinish: (() -> Unit)? = null
    private var onAddShoppingCart: AddShoppingCartButton.OnAddShoppingCart? = null

    fun setOnFinishListener(listener: () -> Unit) {
        onFinish = listener
    }

    /** [listener] hears when an add to the cart starts and how the shop answered it. */
    fun setOnAddShoppingCartListener(listener: AddShoppingCartButton.OnAddShoppingCart?) {
        onAddShoppingCart = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val page = salePage
        val root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        if (page == null) {
            dismissAllowingStateLoss()
            return root
        }
        val message = TextView(requireContext())
        root.addView(TextView(requireContext()).apply { text = page.title })
        val takesAlerts = page.soldOutActionType.equals(SoldOutActionType.BACK_IN_STOCK_ALERT.value, ignoreCase = true)
        page.skuPropertySetList.forEach { sku ->
            root.addView(Button(requireContext()).apply {
                text = sku.PropertyNameSet.ifEmpty { page.title }
                isEnabled = sku.SellingQty > 0 || takesAlerts
                setOnClickListener {
                    when {
                        sku.SellingQty <= 0 -> BackInStockHelper(requireActivity()).apply { setProductInfo(page.picURL, sku.PropertyNameSet, page.title) }
                            .addBackInStockAlert(page.salePageId.toString(), sku.SaleProductSKUId.toString()) { dismissAllowingStateLoss() }
                        toBasket -> toBasket(page, sku)
                        else -> addToCart(page.salePageId, sku.SaleProductSKUId, message)
                    }
                }
            })
        }
        root.addView(message)
        return root
    }

    private fun toBasket(page: SalePageWrapper, sku: com.torlanix.data.model.salepage.SKUPropertySet) {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(
            com.torlanix.event.BasketSkuEvent(page.salePageId.toLong(), sku.SaleProductSKUId.toLong(), 1, sku.PropertyNameSet, page.price, page.title)
        )
        dismissAllowingStateLoss()
    }

    private fun addToCart(salePageId: Int, skuId: Int, message: TextView) {
        onAddShoppingCart?.onAddShoppingCartStart()
        lifecycleScope.launch {
            val answer = runCatching { WebApiClient.insertShoppingCartItem(salePageId, skuId, 1) }.getOrNull()
            onAddShoppingCart?.onAddShoppingCartComplete(ReturnCode(answer?.get("ReturnCode")?.asString, answer?.get("Message")?.asString))
            if (answer?.get("ReturnCode")?.asString == "API0001") {
                message.setText(R.string.product_sku_added_to_cart)
                ShoppingCartCountHelper.refreshCount(null)
                if (toCheckout) com.torlanix.base.router.ShoppingCartNavigator(requireContext()).open()
                onFinish?.invoke()
            } else {
                // A refusal shows the server's message, as the card and the event page do.
                message.text = answer?.get("Message")?.asString ?: getString(R.string.product_sku_add_to_cart_failed)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            salePage: SalePageWrapper?,
            regularOrder: SalePageRegularOrder?,
            mode: AddShoppingCartMode,
            behavior: SkuConfirmBehavior,
            preselectedSkuId: Int?,
            specChartData: SpecChartData?,
            memberCollectionIds: List<String>,
        ) = ProductSKUDialogFragment().apply {
            this.salePage = salePage; toBasket = behavior == SkuConfirmBehavior.AddToBasket; toCheckout = behavior == SkuConfirmBehavior.BuyNow
        }

        /** The promotion page's form: [behavior] AddToBasket sends the chosen SKU to its basket. */
        @JvmStatic
        fun newInstance(
            salePage: SalePageWrapper?,
            regularOrder: SalePageRegularOrder?,
            mode: AddShoppingCartMode,
            behavior: SkuConfirmBehavior,
            basketItems: MutableList<com.torlanix.data.model.promotion.v3.PromotionEngineCalculateSalePage>,
            specChartData: SpecChartData?,
            discountThresholdFreeShipping: java.math.BigDecimal?,
        ) = ProductSKUDialogFragment().apply { this.salePage = salePage; toBasket = behavior == SkuConfirmBehavior.AddToBasket }
    }
}
