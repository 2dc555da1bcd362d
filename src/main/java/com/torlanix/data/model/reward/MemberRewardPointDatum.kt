package com.torlanix.data.model.reward

/** The points the member has collected in one location reward activity. */
class MemberRewardPointDatum(private val MemberRewardPoint: Int = 0) {
    val memberRewardPoint: Int get() = MemberRewardPoint
}
