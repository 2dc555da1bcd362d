package com.torlanix.module.promotion.ui.v3.data

/** What a promotion gives: a discount (price off, gifts) or reward points. */
enum class PromotionRewardType { Discount, RewardPoint }
