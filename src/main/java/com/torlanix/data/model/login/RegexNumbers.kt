package com.torlanix.data.model.login

/** The shop's password rules: at least [minNumber] and at most [maxNumber] characters, matching each of [patterns]. */
data class RegexNumbers(val minNumber: Int, val maxNumber: Int, val patterns: List<String> = emptyList())
