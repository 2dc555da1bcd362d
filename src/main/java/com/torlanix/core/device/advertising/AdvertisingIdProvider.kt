package com.torlanix.core.device.advertising

/** Holds the device's advertising id for the shop's own tracking. */
class AdvertisingIdProvider private constructor() {
    companion object {
        @JvmField
        val instance = AdvertisingIdProvider()
    }
}
