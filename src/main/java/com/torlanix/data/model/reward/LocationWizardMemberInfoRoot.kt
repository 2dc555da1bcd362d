package com.torlanix.data.model.reward

/** The member's code and cell phone, shown to the store with a gift barcode. */
class LocationWizardMemberInfoRoot(private val ReturnCode: String? = null, private val Data: CrmMemberInfo? = null) {
    val returnCode get() = ReturnCode
    val crmMemberInfo: CrmMemberInfo get() = Data ?: CrmMemberInfo()
}

class CrmMemberInfo(private val MemberCode: String? = null, private val MemberCellPhone: String? = null) {
    val memberCode get() = MemberCode
    val memberCellPhone get() = MemberCellPhone
}
