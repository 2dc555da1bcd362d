package com.torlanix.ui.addshoppingcart

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.base.router.args.toProductPage
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.data.PromotionInfo

/** Shows the promotions a sale page takes part in. */
object SalePagePromotionInfoProcessor {
    /** The sale page's own page lists its promotions. */
    @JvmStatic
    fun showSalePagePromotion(context: Context, salePageId: Int) {
        NyRouteDestinations.toProductPage(salePageId).navigate(context)
    }

    /** The promotions' tag texts in a dialog. */
    @JvmStatic
    fun showPromotionList(context: Context, promotionList: List<PromotionInfo>) {
        AlertDialog.Builder(context).setItems(promotionList.map { it.tagText }.toTypedArray(), null)
            .setPositiveButton(com.torlanix.R.string.ok, null).show()
    }
}
