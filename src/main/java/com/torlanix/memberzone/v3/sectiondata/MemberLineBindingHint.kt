package com.torlanix.memberzone.v3.sectiondata

import com.torlanix.memberzone.linebind.LineBindingRewardInfo

/** The member zone's LINE binding hint: what binding gives, and what tapping "bind" does. */
data class MemberLineBindingHint(
    val rewardInfoData: LineBindingRewardInfo?,
    val lineBindingClickListener: () -> Unit,
)
