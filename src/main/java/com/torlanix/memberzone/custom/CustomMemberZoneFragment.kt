package com.torlanix.memberzone.custom

import com.torlanix.memberzone.v3.MemberZoneFragmentV3

/**
 * The member zone laid out by the shop's own blocks. Interim form: the block renderer
 * (memberzone/custom/compose) is not in the build yet, so it shows the standard member zone.
 */
class CustomMemberZoneFragment : MemberZoneFragmentV3()
