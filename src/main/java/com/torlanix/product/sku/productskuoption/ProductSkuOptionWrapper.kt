package com.torlanix.product.sku.productskuoption

/**
 * One SKU option as a chip shows it: its title, whether it is chosen, whether it can be bought
 * (has stock) and whether it is shown at all.
 */
class ProductSkuOptionWrapper(
    private val title: String,
    private val selected: Boolean = false,
    private val available: Boolean = true,
    private val visible: Boolean = true,
) {
    fun getTitle(): String = title
    fun isSelected(): Boolean = selected
    fun isAvailable(): Boolean = available
    fun isVisible(): Boolean = visible
}
