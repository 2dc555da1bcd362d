package com.torlanix.data.model.salepagev2info

import com.torlanix.core.model.point.DisplayPointsPayPairs
import com.torlanix.data.bffmodel.salepage.DisplayPointsPayPair

/** Keeps only the pairs that have both points and a price; a missing list is empty. */
fun List<DisplayPointsPayPair>?.parseDisplayPointsPayPairs(): List<DisplayPointsPayPairs> =
    orEmpty().mapNotNull { pair ->
        val points = pair.pairsPoints ?: return@mapNotNull null
        val price = pair.pairsPrice ?: return@mapNotNull null
        DisplayPointsPayPairs(points, price)
    }
