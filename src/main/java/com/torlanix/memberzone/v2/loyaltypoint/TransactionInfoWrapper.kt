package com.torlanix.memberzone.v2.loyaltypoint

import com.torlanix.core.model.date.TorlanixDate
import java.math.BigDecimal

/** One row of the transaction list; [showExpireDateTime] says whether the row shows [expireDateTime]. */
class TransactionInfoWrapper(
    val code: String?,
    val date: TorlanixDate?,
    val points: BigDecimal?,
    val occurType: OccurTypeEnum,
    val displayForOccurType: String?,
    val displayForOrderId: String?,
    val description: String?,
    val displayForOccurInfo: String?,
    val eventType: String?,
    val expireDateTime: TorlanixDate?,
    val showExpireDateTime: Boolean,
)
