package com.torlanix.data.bffmodel.salepage

import com.torlanix.graphql.api.fragment.PointsPayPair
import java.math.BigDecimal

/** One points-pay pair as the BFF sends it; either value may be missing. */
data class DisplayPointsPayPair(
    val pairsPoints: Int?,
    val pairsPrice: BigDecimal?,
) {
    /** The price keeps its decimal text (19.9 stays 19.9). */
    constructor(pair: PointsPayPair) : this(pair.pairsPoints, pair.pairsPrice?.let { BigDecimal(it.toString()) })
}
