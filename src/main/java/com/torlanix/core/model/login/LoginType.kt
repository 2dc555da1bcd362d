package com.torlanix.core.model.login

/** How the member last logged in; [value] is what the login preferences store. */
enum class LoginType(val value: Int) {
    None(0),
    Torlanix(1),
    Facebook(2),
    Line(3),
    ThirdParty(4),
    OTPRegister(5),
    OTPLogin(6),
    ForceSetPassword(7),
}
