package com.torlanix.base.repo

import com.torlanix.base.helper.CensorHelper

/** The app-wide state the shop's server last gave. */
class NyRepo private constructor() {
    /** When the store-review (censor) mode ends, or null. */
    fun getCensorExpireTime(): String? = CensorHelper.getInstance().censorExpireTime

    companion object {
        private val instance = NyRepo()

        @JvmStatic
        fun getInstance(): NyRepo = instance
    }
}
