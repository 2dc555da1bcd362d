package com.torlanix.core.model.point

/** Which points-pay pair a card shows: Default (none when any pair is points-free), or ordered by points. */
enum class PointsPayDisplayType { Default, PointAsc, PointDesc }

/** The shop's points-pay settings; with SKU points pay on, cards show a sale page's pairs list. */
class PointsPayConfig(
    val pointsPayDisplayType: PointsPayDisplayType = PointsPayDisplayType.Default,
    val isEnableSkuPointsPay: Boolean = false,
)
