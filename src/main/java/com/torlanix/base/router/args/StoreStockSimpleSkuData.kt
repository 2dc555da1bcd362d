package com.torlanix.base.router.args

import android.os.Parcelable
import com.torlanix.data.model.salepage.SKUPropertySet
import kotlinx.parcelize.Parcelize

/** A SKU the store stock query offers: its id, its spec text and its online stock. */
@Parcelize
data class StoreStockSimpleSkuData(
    val saleProductSKUId: Long,
    val propertyNameSet: String,
    val sellingQty: Int,
) : Parcelable {
    companion object {
        @JvmStatic
        fun from(sku: SKUPropertySet): StoreStockSimpleSkuData =
            StoreStockSimpleSkuData(sku.SaleProductSKUId.toLong(), sku.PropertyNameSet, sku.SellingQty)
    }
}

/** A sale-page picture for the store stock query, with the SKU spec it shows ("" for none). */
@Parcelize
data class StoreStockImageData(
    val picUrl: String,
    val skuPropertyNameSet: String,
) : Parcelable
