package com.torlanix.data.model.login

/** The shop's password rules: a length of [MinLength] to [MaxLength] characters, and [Rules] shown to the member, each with the pattern in [Patterns] (same order) a password must match. */
class PasswordSettingRoot(@JvmField val ReturnCode: String? = null, @JvmField val Data: PasswordSetting? = null)

class PasswordSetting(@JvmField val MinLength: Int = 0, @JvmField val MaxLength: Int = 0, @JvmField val Rules: List<String>? = null, @JvmField val Patterns: List<String>? = null)
