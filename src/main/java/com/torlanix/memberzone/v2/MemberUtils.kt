package com.torlanix.memberzone.v2

import com.torlanix.data.model.memberzone.RegistrationSettingMember

/**
 * Reads the shop's registration settings and what the member's profile lacks; no settings means
 * nothing more to fill in and no option checked.
 */
object MemberUtils {
    @JvmStatic
    fun isRegistrationSettingEnabled(member: RegistrationSettingMember?): Boolean = member?.registrationSettingEntity?.isEnabled == true

    @JvmStatic
    fun hasRequiredField(member: RegistrationSettingMember?): Boolean = !member?.registrationSettingEntity?.requiredFields.isNullOrEmpty()

    @JvmStatic
    fun hasOptionalField(member: RegistrationSettingMember?): Boolean = !member?.registrationSettingEntity?.optionalFields.isNullOrEmpty()

    /** True when the new member has no field to fill in after the phone is verified. */
    @JvmStatic
    fun isNoMoreInfoRequired(member: RegistrationSettingMember?): Boolean =
        !isRegistrationSettingEnabled(member) || (!hasRequiredField(member) && !hasOptionalField(member))

    /** Whether the notification options start checked. */
    @JvmStatic
    fun getDefaultOptionChecked(member: RegistrationSettingMember?): Boolean = member?.registrationSettingEntity?.isDefaultOptionChecked == true

    @JvmStatic
    fun isMustFillProfileMissing(setting: RegistrationSettingMember?): Boolean = !setting?.missingMustFillProfileFields.isNullOrEmpty()

    @JvmStatic
    fun isMustFillCustomFieldMissing(setting: RegistrationSettingMember?): Boolean = !setting?.missingMustFillCustomFields.isNullOrEmpty()

    @JvmStatic
    fun isShoppingCartPopupEnabled(setting: RegistrationSettingMember?): Boolean = setting?.isShoppingCartPopupEnabled == true

    /** The notification opt-ins are asked after the password (registration settings on). */
    @JvmStatic
    fun hasSecondQuestion(member: RegistrationSettingMember?): Boolean = isRegistrationSettingEnabled(member)

    /** The opt-ins are asked one by one (opt-in split). */
    @JvmStatic
    fun isSecondQuestionEnabled(member: RegistrationSettingMember?): Boolean = member?.registrationSettingEntity?.isEnableOptInSplit == true
}
