package com.torlanix.data.model.promotion

/** Which members a promotion targets. */
enum class TargetMemberType { Unknown, AllMember, MemberTier, MemberCollection }
