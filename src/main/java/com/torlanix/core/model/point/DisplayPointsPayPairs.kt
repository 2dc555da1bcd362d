package com.torlanix.core.model.point

import java.math.BigDecimal

/** One points-pay option: pay pairsPrice plus pairsPoints points. */
data class DisplayPointsPayPairs(
    val pairsPoints: Int,
    val pairsPrice: BigDecimal,
)
