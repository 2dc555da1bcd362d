package com.torlanix.module.login.utils

import com.torlanix.data.model.login.RegexNumbers

/** The shop's password rule: a length within [RegexNumbers]. */
object PasswordPatternMatcher {
    @JvmStatic
    fun isValid(password: String, lengths: RegexNumbers): Boolean = password.length in lengths.minNumber..lengths.maxNumber
}
