/*
 * Maps the API's promotion-kind text to an entry and sorts kinds into two groups: the free-gift
 * kinds and the reward-point kinds, with text that matches no entry read as Unknown.
 */
package com.torlanix.data.model.promotion.v3

/** The promotion engine's kinds of promotion, as the API names them. */
enum class PromotionEngineTypeEnum {
    DiscountReachPriceWithPrice,
    DiscountReachPriceWithRate,
    DiscountReachPieceWithPrice,
    DiscountReachPieceWithRate,
    DiscountReachGroupsPiece,
    DiscountReachPieceWithFreeGift,
    DiscountReachPriceWithFreeGift,
    MultiBuyLowestPriceFree,
    RewardReachPriceWithPoint,
    RewardReachPriceWithRatePoint,
    /**
     * The fallback of from(); it is in neither the free-gift nor the reward-point group.
     */
    Unknown;

    companion object {
        @JvmStatic
        fun from(type: String?): PromotionEngineTypeEnum = entries.firstOrNull { it.name == type } ?: Unknown

        @JvmStatic
        fun isPromotionEnginFreeGift(type: PromotionEngineTypeEnum): Boolean =
            type == DiscountReachPieceWithFreeGift || type == DiscountReachPriceWithFreeGift

        /** Reward-point promotions; every other kind is a discount. */
        @JvmStatic
        fun isRewardPoint(type: PromotionEngineTypeEnum): Boolean =
            type == RewardReachPriceWithPoint || type == RewardReachPriceWithRatePoint
    }
}
