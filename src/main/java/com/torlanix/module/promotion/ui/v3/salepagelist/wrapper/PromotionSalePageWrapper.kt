package com.torlanix.module.promotion.ui.v3.salepagelist.wrapper

import com.torlanix.data.model.promotion.v3.SalePage

/** A qualifying sale page in a promotion tab; [setNeedRefresh] marks its row for redrawing. */
class PromotionSalePageWrapper(val salePageData: SalePage) {
    val salePage: SalePage? get() = salePageData
    var needRefresh = false
        private set

    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }
}
