package com.torlanix.data.model.salepage

import com.torlanix.core.model.date.TorlanixDate
import com.torlanix.core.model.displaytag.DisplayTagGroup
import com.torlanix.core.model.point.DisplayPointsPayPairs
import com.torlanix.core.model.salepage.PriceDisplayType
import com.torlanix.graphql.api.fragment.PromotionPrice
import java.math.BigDecimal

/** A short sale page from the shop's .NET API (capitalised keys as the server writes them). */
class SalePageShort(
    val SalePageId: Int = 0,
    val Title: String? = null,
    val PicList: List<String>? = null,
    val PicUrl: String = "",
    val SuggestPrice: BigDecimal? = null,
    val Price: BigDecimal? = null,
    val priceDisplayType: PriceDisplayType? = null,
    val pairsPrice: BigDecimal? = null,
    val pairsPoints: Int = 0,
    val displayPointsPayPairsList: List<DisplayPointsPayPairs>? = null,
    val displayTags: List<DisplayTagGroup>? = null,
    val promotionPriceList: List<PromotionPrice>? = null,
    val IsSoldOut: Boolean = false,
    val SoldOutActionType: String? = null,
    val SellingStartDateTime: TorlanixDate? = null,
    val isRestricted: Boolean = false,
    val listingStartDateTime: TorlanixDate? = null,
    val isShowSellingStartDateTime: Boolean = false,
    val enableIsComingSoon: Boolean = false,
    val metafields: Map<String, Any?>? = null,
    val salesChannel: List<String>? = null,
)
