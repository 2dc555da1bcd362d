package com.torlanix.data.model.login

/** The shop's password length rule: at least [minNumber] and at most [maxNumber] characters. */
data class RegexNumbers(val minNumber: Int, val maxNumber: Int)
