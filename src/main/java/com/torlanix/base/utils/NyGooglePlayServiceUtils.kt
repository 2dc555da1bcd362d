package com.torlanix.base.utils

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/** Whether Google Play services (which the store map needs) are usable on this device. */
object NyGooglePlayServiceUtils {
    /** The check's result code (ConnectionResult.SUCCESS when usable); SERVICE_MISSING without an activity. */
    @JvmStatic
    fun isGooglePlayServicesAvailable(activity: Activity?): Int =
        activity?.let { GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(it) } ?: ConnectionResult.SERVICE_MISSING

    /** True when Google Play services are usable. */
    @JvmStatic
    fun isGooglePlayServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}
