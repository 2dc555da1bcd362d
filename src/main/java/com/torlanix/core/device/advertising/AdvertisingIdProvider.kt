package com.torlanix.core.device.advertising

/** Holds the device's advertising id for the shop's own tracking. */
class AdvertisingIdProvider private constructor() {
    /** The advertising id once one is set; null before. */
    @Volatile
    private var advertisingId: String? = null

    fun getAdvertisingId(): String? = advertisingId

    companion object {
        @JvmField
        val instance = AdvertisingIdProvider()

        @JvmStatic
        fun getInstance(): AdvertisingIdProvider = instance
    }
}
