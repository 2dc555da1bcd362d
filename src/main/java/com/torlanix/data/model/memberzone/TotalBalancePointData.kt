package com.torlanix.data.model.memberzone

import com.torlanix.core.model.date.TorlanixDate
import java.math.BigDecimal

/**
 * The member's point balance: the total, the points that expire first and when, and the valid
 * points by expiry date. Also cached as JSON by MemberZoneDataSaver.
 */
class TotalBalancePointData(
    val TotalBalancePoint: BigDecimal = BigDecimal.ZERO,
    val EarliestExpirePoint: BigDecimal? = null,
    val EarliestExpireDateTime: TorlanixDate? = null,
    val PointInfoList: List<LoyaltyPointInfo>? = null,
)
