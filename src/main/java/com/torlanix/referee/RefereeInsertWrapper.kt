package com.torlanix.referee

import com.torlanix.data.model.referee.RefereeRegisterType

/**
 * The result of binding the member to an employee's referral code. When isSuccess is false the
 * member was already bound, to the employee named here.
 */
data class RefereeInsertWrapper(
    val isSuccess: Boolean,
    val registerType: RefereeRegisterType,
    val employeeId: String,
    val employeeName: String,
)
