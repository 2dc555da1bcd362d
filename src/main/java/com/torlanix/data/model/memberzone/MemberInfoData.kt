/*
 * Wraps the member's cards in three layers, each exposing its private, API-named fields through
 * getters. MemberInfoData gives the MemberInfo, which gives the list of MembershipCard entries.
 */
package com.torlanix.data.model.memberzone

/** The member's membership cards. */
class MemberInfoData(private val Data: MemberInfo? = null) {
    /**
     * Null when the answer has no Data.
     */
    val data: MemberInfo? get() = Data
}

class MemberInfo(private val MembershipCards: List<MembershipCard>? = null) {
    val membershipCards: List<MembershipCard>? get() = MembershipCards
}

class MembershipCard(
    private val CardMetaId: Int = 0,
    private val MembershipCardCode: String? = null,
    private val IsDefault: Boolean = false,
    private val IsOnline: Boolean = false,
) {
    val cardMetaId get() = CardMetaId
    val membershipCardCode get() = MembershipCardCode
    val isDefault get() = IsDefault
    val isOnline get() = IsOnline
}
