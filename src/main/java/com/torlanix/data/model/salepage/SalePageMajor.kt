package com.torlanix.data.model.salepage

/** The sale page's main item: its shipping type (7 partial pickup, 8 oversea) and virtual-product kind. */
data class SalePageMajor(
    @JvmField val ShippingTypeDef: Int = 0,
    @JvmField val VirtualProductDisplayTypeDef: String? = null,
)
