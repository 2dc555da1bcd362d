package com.torlanix.data.model.promotionprice

import com.torlanix.core.model.promotionprice.PricePromotion
import com.torlanix.graphql.api.fragment.PromotionPrice
import java.math.BigDecimal

/**
 * A missing promotion reads as one that never applies (an empty time window). A missing end time
 * means the promotion runs on; the price keeps its decimal text (19.9 stays 19.9).
 */
fun PromotionPrice?.toPricePromotion(): PricePromotion = if (this == null) {
    PricePromotion(endTime = 0)
} else {
    PricePromotion(
        promotionId = promotionId ?: 0,
        label = label.orEmpty(),
        price = price?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO,
        startTime = startDateTime ?: 0,
        endTime = endDateTime ?: Long.MAX_VALUE,
        memberCollectionIds = memberCollectionIds.orEmpty(),
    )
}
