package com.torlanix.data.bffmodel.coupon

/** A coupon of the shop's list, as the start-up promotion check sees it. */
data class CouponCheckData(
    val id: Int,
    val useStartDate: Long,
    val useEndDate: Long,
    val kind: String,
)
