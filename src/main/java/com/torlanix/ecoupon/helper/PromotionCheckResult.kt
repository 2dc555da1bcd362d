package com.torlanix.ecoupon.helper

sealed class PromotionCheckResult {
    object NoResult : PromotionCheckResult()

    /** The member's first-download present. */
    object FirstDownloadPresent : PromotionCheckResult()

    /** Coupons and e-coupons not announced before. */
    data class NewPromotions(val count: Int) : PromotionCheckResult()
}
