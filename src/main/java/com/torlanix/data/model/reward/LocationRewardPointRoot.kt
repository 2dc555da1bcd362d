package com.torlanix.data.model.reward

/** A location reward activity with the member's points in it. */
class LocationRewardPointRoot(private val ReturnCode: String? = null, private val Data: LocationRewardPointData? = null) {
    val returnCode get() = ReturnCode
    val detail: RewardPointDetailDatum? get() = Data?.Detail
    val memberPoint: MemberRewardPointDatum? get() = Data?.MemberPoint
}

class LocationRewardPointData(val Detail: RewardPointDetailDatum? = null, val MemberPoint: MemberRewardPointDatum? = null)
