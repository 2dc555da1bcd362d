package com.torlanix.data.model.memberzone

import com.torlanix.core.model.date.TorlanixDate
import java.math.BigDecimal

/** Points that stay valid until [ExpireDateTime]. */
data class LoyaltyPointInfo(
    val Point: BigDecimal = BigDecimal.ZERO,
    val ExpireDateTime: TorlanixDate? = null,
)
