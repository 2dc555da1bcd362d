package com.torlanix.core.common.points

import com.torlanix.core.model.point.DisplayPointsPayPairs
import java.math.BigDecimal

/** Drops pairs with negative points or price. */
fun List<DisplayPointsPayPairs>.validPointsPayPairs() = filter { it.pairsPoints >= 0 && it.pairsPrice >= BigDecimal.ZERO }

/** Fewest points first. */
fun List<DisplayPointsPayPairs>.pairsForPointAsc() = sortedBy { it.pairsPoints }

/** Most points first. */
fun List<DisplayPointsPayPairs>.pairsForPointDesc() = sortedByDescending { it.pairsPoints }

/** The pairs a member can pay with: the valid ones. */
fun List<DisplayPointsPayPairs>.getPurchasablePairs() = validPointsPayPairs()
