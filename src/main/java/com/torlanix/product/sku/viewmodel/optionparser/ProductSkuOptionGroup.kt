package com.torlanix.product.sku.viewmodel.optionparser

import com.torlanix.product.sku.productskuoption.ProductSkuOptionWrapper

/** One level of a sale page's SKU options (e.g. the colours), in display order. */
class ProductSkuOptionGroup(private val options: List<ProductSkuOptionWrapper>) {
    fun getOptions(): List<ProductSkuOptionWrapper> = options
}
