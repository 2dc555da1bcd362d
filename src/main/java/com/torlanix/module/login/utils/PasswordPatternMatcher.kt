package com.torlanix.module.login.utils

import com.torlanix.data.model.login.RegexNumbers

/** The shop's password rules: a length within [RegexNumbers], and each of its patterns matched by the whole password. */
object PasswordPatternMatcher {
    @JvmStatic
    fun isValid(password: String, lengths: RegexNumbers): Boolean =
        password.length in lengths.minNumber..lengths.maxNumber && lengths.patterns.all { Regex(it).matches(password) }
}
