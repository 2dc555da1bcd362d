package com.torlanix.data.model.promotionprice

import com.torlanix.core.model.promotionprice.PricePromotion
import java.math.BigDecimal

data class OriginalPrice(val price: BigDecimal, val suggestPrice: BigDecimal)

/** The price a card shows after promotions; promotionLabel is null when none applies. */
data class PromotionPriceModel(val price: BigDecimal, val suggestPrice: BigDecimal, val promotionLabel: String?)

class PricePromotionMapper {
    /**
     * Applies the lowest-priced promotion that runs at [now] and is open to the member (no member
     * collections, or one the member belongs to) and is below the price. The crossed-out price is
     * then the suggested price when [isSuggestPriceShowPrice], else the original price.
     */
    fun mapDiscountPrice(
        original: OriginalPrice,
        memberCollectionIds: List<String>,
        promotions: List<PricePromotion>,
        now: Long,
        isSuggestPriceShowPrice: Boolean,
    ): PromotionPriceModel {
        val best = promotions
            .filter { now >= it.startTime && now < it.endTime && it.price < original.price }
            .filter { it.memberCollectionIds.isEmpty() || it.memberCollectionIds.any(memberCollectionIds::contains) }
            .minByOrNull { it.price }
            ?: return PromotionPriceModel(original.price, original.suggestPrice, null)
        val crossedOut = if (isSuggestPriceShowPrice) original.suggestPrice else original.price
        return PromotionPriceModel(best.price, crossedOut, best.label)
    }
}
