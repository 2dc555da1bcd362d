/*
 * Holds one product as read-only values; each getter returns what the constructor received,
 * unchanged. When a value is absent, the nullable fields default to null, and salePageId and
 * sellingStartDateTime default to 0, so a 0 there can mean "not given".
 */
package com.torlanix.cms.data

import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.promotionprice.PricePromotion
import com.torlanix.core.model.salepage.PriceDisplayType
import java.math.BigDecimal

/** A product of a CMS product module (status 0 means sold out; times are epoch milliseconds). */
class CmsProduct(
    private val salePageId: Long = 0,
    private val title: String? = null,
    private val picList: List<String>? = null,
    private val imgUrl: String = "",
    private val price: BigDecimal? = null,
    private val suggestPrice: BigDecimal? = null,
    private val priceDisplayType: PriceDisplayType? = null,
    private val pairsPrice: BigDecimal? = null,
    private val pairsPoints: Long? = null,
    private val displayTags: List<DisplayTagGroup>? = null,
    private val status: Int? = null,
    private val sellingStartDateTime: Long = 0,
    private val soldOutActionType: String? = null,
    private val code: String? = null,
    private val statusDef: String? = null,
    private val promotionPrices: List<PricePromotion>? = null,
    private val restricted: Boolean? = null,
    private val metafields: MetaFieldModel? = null,
) {
    fun getSalePageId() = salePageId
    fun getTitle() = title
    fun getPicList() = picList
    fun getImgUrl() = imgUrl
    /**
     * Price and suggested price are separate and nullable, and either one may be missing.
     */
    fun getPrice() = price
    fun getSuggestPrice() = suggestPrice
    fun getPriceDisplayType() = priceDisplayType
    fun getPairsPrice() = pairsPrice
    fun getPairsPoints() = pairsPoints
    fun getDisplayTags() = displayTags
    /**
     * Nullable. Readers have to handle null as well as the numeric codes, and statusDef is kept
     * apart from it.
     */
    fun getStatus() = status
    /**
     * A Long, 0 when not given.
     */
    fun getSellingStartDateTime() = sellingStartDateTime
    fun getSoldOutActionType() = soldOutActionType
    fun getCode() = code
    fun getStatusDef() = statusDef
    fun getPromotionPrices() = promotionPrices
    /**
     * Null is kept apart from false.
     */
    fun getRestricted() = restricted
    fun getMetafields() = metafields
}
