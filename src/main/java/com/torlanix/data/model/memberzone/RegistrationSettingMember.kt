package com.torlanix.data.model.memberzone

/**
 * The shop's registration settings (which member fields a new member must or may fill in) and what
 * the member's profile lacks: the must-fill profile and custom fields still empty, and whether the
 * cart asks the member to fill them.
 */
data class RegistrationSettingMember(
    @JvmField val registrationSettingEntity: RegistrationSettingEntity? = null,
    val missingMustFillProfileFields: List<String> = emptyList(),
    val missingMustFillCustomFields: List<String> = emptyList(),
    val isShoppingCartPopupEnabled: Boolean = false,
    val isInfoSecurityEnable: Boolean? = null,
)

data class RegistrationSettingEntity(
    @JvmField val isEnabled: Boolean = false,
    @JvmField val isEnableOptInSplit: Boolean = false,
    @JvmField val isDefaultOptionChecked: Boolean = false,
    @JvmField val requiredFields: List<String> = emptyList(),
    @JvmField val optionalFields: List<String> = emptyList(),
)
