package com.torlanix.data.model.login

/** The shop's password rules: a length of [MinLength] to [MaxLength] characters, and [Rules] shown to the member. */
class PasswordSettingRoot(@JvmField val ReturnCode: String? = null, @JvmField val Data: PasswordSetting? = null)

class PasswordSetting(@JvmField val MinLength: Int = 0, @JvmField val MaxLength: Int = 0, @JvmField val Rules: List<String>? = null)
