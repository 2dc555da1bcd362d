package com.torlanix.memberzone.v2.loyaltypoint

import com.torlanix.data.model.memberzone.TotalBalancePointData

/** Everything the loyalty point page shows after a full load. */
class MemberLoyaltyPointWrapper(
    val totalBalancePoint: TotalBalancePointData?,
    val transactions: List<TransactionInfoWrapper>,
    val totalCount: Int,
    val memberCards: List<MemberCardWrapper>,
)
