package com.torlanix.core.thirdparty

import com.torlanix.core.model.sdkinfo.TrackingTemplate

/** Whether the shop uses Adobe tracking, and with which template. */
object AdobeService {
    // Off until a shop setting turns it on; it could read a NyConfigV2 switch.
    @JvmStatic
    fun isEnabled(): Boolean = false

    /** The shop's Adobe tracking template; none while Adobe is off. */
    @JvmStatic
    fun getTrackingTemplate(): TrackingTemplate? = null
}
