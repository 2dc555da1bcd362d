package com.torlanix.data.model.promotion.v3

import java.math.BigDecimal

/** One group (tab) of a promotion's qualifying sale pages. */
data class PromotionEngineGroup(val groupId: String = "", val title: String = "", val colorCode: String = "", val tag: String? = null)

/** An item bundled with a basket item (bundle sale pages); [unitQty] of it per basket unit. */
data class RelatedItem(
    val itemCode: String?,
    val salePageId: Long?,
    val qty: Int?,
    val saleProductSkuId: Long?,
    val saleProductId: Long?,
    val price: BigDecimal?,
    val unitQty: Int,
)

data class RelatedItemGroupEntity(val groupId: Long?, val relatedItems: List<RelatedItem>?, val title: String?)

/** One SKU in the promotion basket, counted in the tab [tagId] it was added from. */
data class PromotionEngineCalculateSalePage(
    val salePageId: Long,
    val skuId: Long,
    var qty: Int,
    val skuPropertyName: String,
    val price: BigDecimal,
    val title: String,
    val tagId: String,
    val relatedItemGroups: List<RelatedItemGroupEntity>? = null,
)
