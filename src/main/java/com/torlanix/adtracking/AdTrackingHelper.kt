package com.torlanix.adtracking

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The ad track id ("fr": which ad or campaign brought the user in), saved with the time it was
 * seen; the checkout sends it on as the "trace-fr" cookie.
 */
class AdTrackingHelper(private val activity: Activity?) {

    /** Saves the "fr" parameter of the launch's deep link (the url extra, else the data), if any. */
    fun setup(intent: Intent?) {
        val context = activity ?: return
        val uri = intent?.getStringExtra(EXTRA_URL)?.takeIf { it.isNotEmpty() }?.let(Uri::parse) ?: intent?.data ?: return
        val adTrackId = uri.takeIf { it.isHierarchical }?.getQueryParameter("fr")?.takeIf { it.isNotEmpty() } ?: return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_AD_TRACK_ID, adTrackId)
            .putLong(KEY_AD_TRACK_ID_TIME, System.currentTimeMillis())
            .apply()
    }

    /** The saved ad track id, or "" when none. */
    fun getAdTrackId(): String = prefs()?.getString(KEY_AD_TRACK_ID, null).orEmpty()

    /** When the saved ad track id was seen (ms since the epoch), or 0 when none. */
    fun getAdTrackIdTimeStamp(): Long = prefs()?.getLong(KEY_AD_TRACK_ID_TIME, 0L) ?: 0L

    fun hasAdTrackId(): Boolean = getAdTrackId().isNotEmpty()

    /** The saved ad track id was seen less than 24 hours ago. */
    val isNotOver24Hour: Boolean
        get() = System.currentTimeMillis() - getAdTrackIdTimeStamp() < 24 * 60 * 60 * 1000L

    /** Saves [adTrackId] as seen now. */
    fun putAdTrackId(adTrackId: String) {
        prefs()?.edit()?.putString(KEY_AD_TRACK_ID, adTrackId)?.putLong(KEY_AD_TRACK_ID_TIME, System.currentTimeMillis())?.apply()
    }

    private fun prefs() = activity?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private companion object {
        const val EXTRA_URL = "com.torlanix.welcomepageactivity.url"
        const val PREFS = "com.torlanix.adtracking"
        const val KEY_AD_TRACK_ID = "adTrackId"
        const val KEY_AD_TRACK_ID_TIME = "adTrackIdTimeStamp"
    }
}
