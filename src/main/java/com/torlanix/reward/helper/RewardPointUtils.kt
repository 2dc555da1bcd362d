package com.torlanix.reward.helper

object RewardPointUtils {
    /** How reward activity dates are shown. */
    @JvmStatic
    fun getDateFormat(): String = "yyyy/MM/dd"
}
