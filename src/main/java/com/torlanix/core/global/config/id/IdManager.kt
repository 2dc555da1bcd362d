package com.torlanix.core.global.config.id

import android.content.Context
import com.torlanix.TorlaNixApp
import java.util.UUID

/** The ids the app makes for tracking. */
object IdManager {
    /** A new id for one event, so the trackers that receive it can match it up. */
    @JvmStatic
    fun generateEventId(): String = UUID.randomUUID().toString()

    fun generateId(): String = generateEventId()

    /** A new id for one checkout step, passed as the event id to the trackers of that step. */
    @JvmStatic
    fun getUniqueId(): String = generateEventId()

    /** The device's advertising id, empty until it is known. */
    @JvmStatic
    fun getAdvertisingId(): String = com.torlanix.core.device.advertising.AdvertisingIdProvider.instance.getAdvertisingId().orEmpty()

    private val device get() = TorlaNixApp.getAppContext().getSharedPreferences("com.torlanix.device", Context.MODE_PRIVATE)

    /** The device's id (guid), which the launch registers with the shop. */
    @JvmStatic
    fun getDeviceId(): String = device.getString("guid", null) ?: ""

    /** True once the launch has made the device's id and registered it. */
    @JvmStatic
    fun isDeviceIdReady(): Boolean = getDeviceId().isNotEmpty() && device.getString("token", null) != null

    /** The device's guid (the same as getDeviceId). */
    @JvmStatic
    fun getGuid(): String = getDeviceId()

    /** The FCM push token saved under "fcmToken", or null while none is saved. */
    @JvmStatic
    fun getFcmToken(): String? = device.getString("fcmToken", null)

    private val shopBuyerSessionId by lazy { UUID.randomUUID().toString() }

    /** This run's session id (one a process), which the trackers of one visit share and an express login's finish sends. */
    @JvmStatic
    fun getSessionId(): String = shopBuyerSessionId
}
