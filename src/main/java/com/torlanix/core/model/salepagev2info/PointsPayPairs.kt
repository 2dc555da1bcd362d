package com.torlanix.core.model.salepagev2info

import java.math.BigDecimal

/** A points-pay option of a sale page: pay [pairsPoints] points plus [pairsPrice]. */
data class PointsPayPairs(val pairsPoints: Int = 0, val pairsPrice: BigDecimal = BigDecimal.ZERO)
