package com.torlanix.data.model.salepage

/** One SKU of a sale page: its id, its spec text (empty for a page without choices) and its stock. */
data class SKUPropertySet(
    @JvmField val SaleProductSKUId: Int = 0,
    @JvmField val PropertyNameSet: String = "",
    @JvmField val SellingQty: Int = 0,
    /** False for a SKU the shop hides from shoppers (e.g. in the store stock query). */
    @JvmField val IsShow: Boolean = true,
    /** The SKU's price. */
    @JvmField val Price: java.math.BigDecimal = java.math.BigDecimal.ZERO,
)
