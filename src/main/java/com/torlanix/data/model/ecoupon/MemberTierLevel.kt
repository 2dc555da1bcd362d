package com.torlanix.data.model.ecoupon

/** A membership tier a coupon is limited to. */
data class MemberTierLevel(val code: String? = null, val name: String? = null)
