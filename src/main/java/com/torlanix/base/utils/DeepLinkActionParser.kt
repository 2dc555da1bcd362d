package com.torlanix.base.utils

/** The actions a deep link can carry. */
object DeepLinkActionParser {
    /** value is the action's name as sent to the server (e.g. the referral's source type). */
    enum class ActionType(val value: String) {
        BIND_REFEREE("BindReferee"),
        EMPLOYEE_REFERRAL_CODE("EmployeeReferralCode"),
    }
}
