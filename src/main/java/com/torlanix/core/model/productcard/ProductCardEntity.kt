/*
 * Holds one sale page's product-card data as an immutable data class: title, images, prices and
 * points-pay pairs, tags, stock and selling dates, group, promotions and meta fields. Most fields
 * have defaults, so a caller fills only what its source gives. When code is not passed, it becomes
 * the page id's text, so page 1234 gets "1234". The properties at the end store nothing. They
 * return existing fields under second names, so equals, copy and toString ignore them.
 */
package com.torlanix.core.model.productcard

import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.core.model.date.NyTimestamp
import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.point.DisplayPointsPayPairs
import com.torlanix.core.model.promotionprice.PricePromotion
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.core.model.salepagegroup.SalePageGroup
import com.torlanix.core.model.salepagev2info.SalePageKindDef
import com.torlanix.core.model.salepagev2info.SoldOutActionType
import java.math.BigDecimal

/** One sale page as a product card shows it, whatever API it came from (see ProductCardEntityConverter). */
data class ProductCardEntity(
    val realSalePageId: Int,
    val salePageSeq: Long? = null,
    val title: String,
    val picList: List<String>,
    val imageUrl: String,
    val price: BigDecimal = BigDecimal.ZERO,
    val suggestPrice: BigDecimal = BigDecimal.ZERO,
    val priceDisplayType: PriceDisplayType = PriceDisplayType.Price,
    val pairsPrice: BigDecimal = BigDecimal.ZERO,
    val pairsPoint: Int = 0,
    val pairsList: List<DisplayPointsPayPairs> = emptyList(),
    val displayTags: List<DisplayTagGroup> = emptyList(),
    val isSoldOut: Boolean,
    val isComingSoon: Boolean,
    val sellingStartDateTime: NyTimestamp = NyTimestamp(0L),
    val soldOutActionType: SoldOutActionType = SoldOutActionType.NO_RESTOCK,
    val code: String = realSalePageId.toString(),
    val salePageDef: SalePageKindDef = SalePageKindDef.DEFAULT,
    val sellingQty: Int = 0,
    val salePageGroup: SalePageGroup? = null,
    val promotionPrices: List<PricePromotion> = emptyList(),
    val isRestricted: Boolean = false,
    val listingStartDateTime: NyTimestamp = NyTimestamp(0L),
    val showSellingStartDateTime: Boolean = false,
    val enableIsComingSoon: Boolean = false,
    val metaFieldModel: MetaFieldModel? = null,
    val isOnlyInStore: Boolean = false,
) {
    /**
     * Returns realSalePageId unchanged, so salePageId and realSalePageId are always equal.
     */
    val salePageId: Int get() = realSalePageId
    /**
     * The multiple-picture and single-picture names read picList and imageUrl themselves.
     */
    val multiplePicUrls: List<String> get() = picList
    val singlePicUrl: String get() = imageUrl
    /**
     * Returns pairsList, which is empty when the caller passes no pairs.
     */
    val displayPointsPayPairsList: List<DisplayPointsPayPairs> get() = pairsList
    val pricePromotion: List<PricePromotion> get() = promotionPrices
    val metaFields: MetaFieldModel? get() = metaFieldModel
    /**
     * Returns showSellingStartDateTime, which is false unless the caller sets it.
     */
    val isShowSellingStartDateTime: Boolean get() = showSellingStartDateTime
}
