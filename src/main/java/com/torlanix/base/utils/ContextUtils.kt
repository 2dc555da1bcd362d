/*
 * Shows short or long toasts and reports whether the device's location service is on.
 */
package com.torlanix.base.utils

import android.content.Context
import android.widget.Toast

object ContextUtils {
    /**
     * Call this from a thread with a Looper, usually the main thread, because Toast needs one.
     */
    @JvmStatic
    fun showToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showLongToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** True when the device's location service (any provider) is switched on. */
    @JvmStatic
    fun isLocationServiceEnabled(context: Context): Boolean =
        androidx.core.location.LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
}
