/*
 * Login and registration statuses, each with an optional analytics string resource. The three
 * predicates group the statuses by flow: open-flow registration, any registration, and LINE.
 * Callers can branch on a status without listing its values.
 */
package com.torlanix.module.login.config

import androidx.annotation.StringRes

import com.torlanix.module.base.R

/**
 * Each status carries the analytics string resource for its action; the OTP statuses and
 * TorlaNixReset have none, so gaResId is null for them.
 */
enum class LoginStatus(
    @StringRes
    val gaResId: Int? = null,
) {
    TorlaNixLogin(R.string.ga_data_action_login_phone),
    TorlaNixRegister(R.string.ga_data_action_register_phone),
    /**
     * Each OpenFlow status reports the same analytics resource as its plain register counterpart,
     * so only isOpenFlow tells the two apart.
     */
    TorlaNixRegisterOpenFlow(R.string.ga_data_action_register_phone),
    FacebookLogin(R.string.ga_data_action_login_fb),
    FacebookRegister(R.string.ga_data_action_register_fb),
    FacebookRegisterOpenFlow(R.string.ga_data_action_register_fb),
    LineLogin(R.string.ga_data_action_login_line),
    LineRegister(R.string.ga_data_action_register_line),
    LineRegisterOpenFlow(R.string.ga_data_action_register_line),
    ThirdPartyLogin(R.string.ga_data_action_login_thirdparty),
    ThirdPartyRegister(R.string.ga_data_action_login_thirdparty),
    ThirdPartyRegisterOpenFlow(R.string.ga_data_action_login_thirdparty),
    OTPRegister,
    OTPRegisterWithPasswordSetup,
    OTPLogin,
    TorlaNixReset;

    /**
     * True for exactly the four OpenFlow statuses; every login, OTP and reset status returns
     * false.
     */
    fun isOpenFlow() = when (this) {
        ThirdPartyRegisterOpenFlow,
        LineRegisterOpenFlow,
        FacebookRegisterOpenFlow,
        TorlaNixRegisterOpenFlow,
        -> true
        else -> false
    }

    /**
     * TorlaNixReset and every login status fall outside this set.
     */
    fun isRegisterFlow() = when (this) {
        ThirdPartyRegisterOpenFlow,
        LineRegisterOpenFlow,
        FacebookRegisterOpenFlow,
        TorlaNixRegisterOpenFlow,
        TorlaNixRegister,
        FacebookRegister,
        LineRegister,
        ThirdPartyRegister,
        OTPRegister,
        OTPRegisterWithPasswordSetup,
        -> true
        else -> false
    }

    /**
     * Covers only the three LINE statuses, whether login, register or open-flow register.
     */
    fun isLineFlow() = when (this) {
        LineRegisterOpenFlow,
        LineRegister,
        LineLogin,
        -> true
        else -> false
    }
}
