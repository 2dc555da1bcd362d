package com.torlanix.module.promotion.ui.v3.basket

/** Told when adding would put more of one SKU in the basket than may be bought. */
interface OnAddItemOverBuyMaxCountListener {
    fun onOverMaxCount(maxCount: Int)
}
