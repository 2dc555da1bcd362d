/*
 * Holds one sale page a member is waiting on to come back in stock, as an immutable value: every
 * constructor value is private and read back through a plain getter. Only the first seven values
 * must be given; the rest default to price display Price, a zero pairs price and zero points, no
 * points-pay pairs or metafields (null), empty tag and promotion lists, and not store-only.
 */
package com.torlanix.trace.backinstock

import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.promotionprice.PricePromotion
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.data.bffmodel.salepage.DisplayPointsPayPair
import java.math.BigDecimal

/** A sale page (SKU seq) the member asked to be told about when it is back in stock. */
class BackInStockInfo(
    private val salePageId: Int,
    private val salePageSeq: Long?,
    private val title: String,
    private val picUrl: String,
    private val isSoldOut: Boolean,
    private val price: BigDecimal?,
    private val suggestPrice: BigDecimal,
    private val priceDisplayType: PriceDisplayType = PriceDisplayType.Price,
    private val pairsPrice: BigDecimal = BigDecimal.ZERO,
    private val pairsPoints: Int = 0,
    private val displayPointsPayPairs: List<DisplayPointsPayPair>? = null,
    private val displayTags: List<DisplayTagGroup> = emptyList(),
    private val promotionPrices: List<PricePromotion> = emptyList(),
    private val metafields: MetaFieldModel? = null,
    private val isOnlyInStore: Boolean = false,
) {
    fun getSalePageId() = salePageId
    fun getSalePageSeq() = salePageSeq
    fun getTitle() = title
    fun getPicUrl() = picUrl
    fun isSoldOut() = isSoldOut
    /**
     * Price can be null while the suggest price is always set, so callers showing a price must
     * handle the null.
     */
    fun getPrice() = price
    fun getSuggestPrice() = suggestPrice
    fun getPriceDisplayType() = priceDisplayType
    fun getPairsPrice() = pairsPrice
    fun getPairsPoints() = pairsPoints
    fun getDisplayPointsPayPairs() = displayPointsPayPairs
    fun getDisplayTags() = displayTags
    fun getPromotionPrices() = promotionPrices
    fun getMetafields() = metafields
    fun isOnlyInStore() = isOnlyInStore
}
