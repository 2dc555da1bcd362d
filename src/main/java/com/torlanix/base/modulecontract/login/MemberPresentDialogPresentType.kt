package com.torlanix.base.modulecontract.login

/** What a member was given: a coupon or loyalty points. */
enum class MemberPresentDialogPresentType {
    Coupon,
    Point,
}
