package com.torlanix.core.thirdparty

/** Whether the shop uses Appier tracking. */
object AppierService {
    // Off until a shop setting turns it on; it could read a NyConfigV2 switch.
    @JvmStatic
    fun isEnabled(): Boolean = false
}
