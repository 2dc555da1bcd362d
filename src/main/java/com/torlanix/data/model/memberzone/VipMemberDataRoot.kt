package com.torlanix.data.model.memberzone

/** The logged-in member's VIP data (webapi/Member/VipMemberData), kept by MemberHelper and MemberZoneDataSaver. */
class VipMemberDataRoot(val ReturnCode: String? = null, val Data: VipMemberData? = null)

/**
 * The member's profile, whether the email and the phone are verified, whether the member belongs to the shop's
 * stores, and the profile fields still required.
 */
class VipMemberData(
    val FirstName: String? = null,
    val LastName: String? = null,
    val Email: String? = null,
    val IsEmailVerified: Boolean = false,
    val CellPhone: String? = null,
    val IsCellPhoneVerified: Boolean = false,
    val IsLocationVip: Boolean = false,
    val RequiredFields: List<String>? = null,
)
