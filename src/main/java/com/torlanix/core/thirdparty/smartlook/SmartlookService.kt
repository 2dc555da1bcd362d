package com.torlanix.core.thirdparty.smartlook

/** Whether the shop uses Smartlook tracking. */
object SmartlookService {
    // Off until a shop setting turns it on; it could read a NyConfigV2 switch.
    @JvmStatic
    fun isEnabled(): Boolean = false
}
