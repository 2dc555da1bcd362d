package com.torlanix.core.thirdparty.smartlook

import com.torlanix.core.common.service.PartialImplementService

/** Whether the shop uses Smartlook tracking. Recording follows web pages only while it is on. */
object SmartlookService : PartialImplementService {
    // Off until a shop setting turns it on; it could read a NyConfigV2 switch.
    @JvmStatic
    fun isEnabled(): Boolean = false

    // The Smartlook SDK is not in this build, so there is no recording to start or stop.
    override fun onStart() = Unit

    override fun onStop() = Unit
}
