package com.torlanix.data.model.memberzone

/** The member's CRM tier, as the server names its fields. */
data class CrmMemberTierData(val Data: CrmMemberTier? = null)

data class CrmMemberTier(val MemberCardLevel: Int? = null)
