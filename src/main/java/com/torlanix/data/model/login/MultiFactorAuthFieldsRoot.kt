package com.torlanix.data.model.login

/** The fields a password reset asks the member to confirm ([Data]: their names). */
class MultiFactorAuthFieldsRoot(@JvmField val ReturnCode: String? = null, @JvmField val Data: List<String>? = null)
