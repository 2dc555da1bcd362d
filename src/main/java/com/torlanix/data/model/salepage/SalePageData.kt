package com.torlanix.data.model.salepage

/** A sale page's flash-buy status: whether it shows the order list or the sold count. */
class SalePageData(
    @JvmField val IsShowTradesOrderList: Boolean = false,
    @JvmField val IsShowSoldQty: Boolean = false,
    @JvmField val SoldQty: Int = 0,
    @JvmField val TradesOrderListUri: TradesOrderListUri = TradesOrderListUri(),
)

/** The web path of a sale page's order list. */
class TradesOrderListUri(@JvmField val Path: String = "")
