package com.torlanix.core.thirdparty.emarsys

/** Whether the shop uses Emarsys tracking. */
object EmarsysService {
    // Off until a shop setting turns it on; it could read a NyConfigV2 switch.
    @JvmStatic
    fun isEnabled(): Boolean = false
}
