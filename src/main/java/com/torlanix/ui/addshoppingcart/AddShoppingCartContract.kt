package com.torlanix.ui.addshoppingcart

import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.data.PromotionInfo
import com.torlanix.product.data.SpecChartData
import com.torlanix.ui.AddShoppingCartMode

/** Adding a sale page to the cart from a screen: what the screen shows and tracks along the way. */
interface AddShoppingCartContract {
    interface View {
        fun goToSalePageBundle(salePageId: String, salePageCode: String, mode: AddShoppingCartMode)
        fun trackAddToCart(salePage: SalePageWrapper, mode: AddShoppingCartMode)
        fun showErrorToast(message: Int)
        fun showErrorDialog(message: String)
        fun onAddShoppingCartResult(result: ReturnCode)
        fun showSkuDialog(
            salePage: SalePageWrapper,
            shoppingCartMode: AddShoppingCartMode,
            regularOrder: SalePageRegularOrder?,
            memberCollectionIds: List<String>,
            specChartData: SpecChartData?,
        )
        fun onAddShoppingCartStart()
        fun showPromotionInfo(promotionInfoList: List<PromotionInfo>)
        fun goToShoppingCart()
        fun trackAddShoppingCartEvent(mode: AddShoppingCartMode, salePageId: Int)
        fun onAddShoppingCartFinish()
        fun showProgressBar()
        fun sendGaEvent(category: Int, action: Int, label: Int)
    }

    interface Presenter {
        /** Puts the sale page ([salePageId], or a hidden page's [salePageCode]) into the cart in [mode]. */
        fun addToShoppingCart(salePageId: String, salePageCode: String, mode: AddShoppingCartMode)
    }
}
