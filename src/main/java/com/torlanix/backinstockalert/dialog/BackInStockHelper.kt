package com.torlanix.backinstockalert.dialog

import android.content.Context
import android.widget.Toast
import com.torlanix.R

/** Turns a member's back-in-stock alert for a sale page's SKU on or off, then tells the caller. */
class BackInStockHelper(private val context: Context) {
    private var title: String? = null

    fun setProductInfo(imageUrl: String?, skuText: String?, title: String?) {
        this.title = title
    }

    fun addBackInStockAlert(salePageId: String, skuId: String, onDone: () -> Unit) {
        alertSkuIds += skuId
        Toast.makeText(context, context.getString(R.string.product_back_in_stock_alert_set, title.orEmpty()), Toast.LENGTH_SHORT).show()
        onDone()
    }

    fun cancelBackInStockAlert(salePageId: String, skuId: String, onDone: () -> Unit) {
        alertSkuIds -= skuId
        Toast.makeText(context, context.getString(R.string.product_back_in_stock_alert_cancelled, title.orEmpty()), Toast.LENGTH_SHORT).show()
        onDone()
    }

    companion object {
        /** The SKU ids with an alert on, for this run of the app. */
        val alertSkuIds = mutableSetOf<String>()
    }
}
