/*
 * Runs both checks synchronously on the calling thread.
 */
package com.torlanix.security

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.io.File

/** Checks the device for root (an su binary, a test-keys build) and for USB debugging. */
class RootDetector(private val context: Context) {

    fun check(callback: (SecureState) -> Unit) {
        // The callback runs once, before check returns.
        callback(SecureState(isRooted(), isUsbDebugging()))
    }

    /**
     * Either a test-keys build tag or any existing su path counts; a null Build.TAGS counts as not
     * rooted.
     */
    private fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }

    /**
     * Reads the global ADB setting; when it is absent the default 0 counts as off.
     */
    private fun isUsbDebugging(): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1

    private companion object {
        /**
         * Searched in list order; any stops at the first path that exists.
         */
        val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
            "/system/bin/failsafe/su", "/system/sd/xbin/su", "/system/usr/we-need-root/su-backup",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
        )
    }
}
