package com.torlanix.module.login.helpers

import com.torlanix.data.model.memberzone.RegistrationSettingMember

/** The shop's registration settings as last fetched during this login (null until fetched). */
object RegisterMustFillInfoHolder {
    private var registrationSettingMember: RegistrationSettingMember? = null

    @JvmStatic
    fun getRegistrationSettingMember(): RegistrationSettingMember? = registrationSettingMember

    @JvmStatic
    fun setRegistrationSettingMember(member: RegistrationSettingMember?) {
        registrationSettingMember = member
    }
}
