package com.torlanix.data.model.memberzone

/** The shop's registration settings: which member fields a new member must or may fill in. */
data class RegistrationSettingMember(
    @JvmField val registrationSettingEntity: RegistrationSettingEntity? = null,
)

data class RegistrationSettingEntity(
    @JvmField val isEnabled: Boolean = false,
    @JvmField val isEnableOptInSplit: Boolean = false,
    @JvmField val isDefaultOptionChecked: Boolean = false,
    @JvmField val requiredFields: List<String> = emptyList(),
    @JvmField val optionalFields: List<String> = emptyList(),
)
