package com.torlanix.data.model.salepagev2info

import java.math.BigDecimal

/** A sale page's price under one promotion. */
data class PromotionPrice(val promotionId: Long = 0, val price: BigDecimal = BigDecimal.ZERO)
