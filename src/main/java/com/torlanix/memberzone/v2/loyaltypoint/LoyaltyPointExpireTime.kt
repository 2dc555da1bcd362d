/*
 * Treats a loyalty-point expiry date at or beyond a fixed far-future epoch-millisecond threshold
 * as never expiring, while a null date counts as expiring.
 */
package com.torlanix.memberzone.v2.loyaltypoint

import com.torlanix.core.model.date.TorlanixDate

object LoyaltyPointExpireTime {

    @JvmStatic
    fun isNoExpiry(expireDate: TorlanixDate?): Boolean {
        if (expireDate == null) return false
        return try {
            expireDate.time.toDouble() >= NO_EXPIRY_TIME_MILLIS
        } catch (e: NumberFormatException) {
            false
        }
    }

    // Epoch milliseconds of 9999-12-31 00:00 (UTC+8)
    private const val NO_EXPIRY_TIME_MILLIS = 253402185600000.0
}
