package com.torlanix.data.model.promotion.v3

import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.point.DisplayPointsPayPairs
import com.torlanix.core.model.salepage.PriceDisplayType
import java.math.BigDecimal

/** A sale page taking part in a promotion-engine promotion (times are epoch milliseconds). */
data class SalePage(
    val salePageId: Long = 0,
    val title: String = "",
    val salePageImageUrl: String = "",
    val isSoldOut: Boolean = false,
    val sellingStartDateTime: Long = 0,
    val isComingSoon: Boolean = false,
    val suggestPrice: BigDecimal = BigDecimal.ZERO,
    val price: BigDecimal = BigDecimal.ZERO,
    val priceDisplayType: PriceDisplayType? = null,
    val pairsPrice: BigDecimal? = null,
    val pairsPoints: Int? = null,
    val displayPointsPayPairsList: List<DisplayPointsPayPairs>? = null,
    val displayTags: List<DisplayTagGroup>? = null,
    val isRestricted: Boolean = false,
    val listingStartDateTime: Long = 0,
    val isShowSellingStartDateTime: Boolean = false,
    val enableIsComingSoon: Boolean = false,
    val metafields: Map<String, Any?>? = null,
    val salesChannel: List<String>? = null,
    val soldOutActionType: String? = null,
)
