package com.torlanix.core.analytics.data

import android.app.Activity

/** What Firebase tracking asks the app at the moment of each event. */
interface FirebaseAnalyticsDataProvider {
    fun getMemberId(): String

    /** The activity in front, or null when none is (TorlaNixApp.getCurrentActivity). */
    fun getCurrentActivity(): Activity?

    fun isLoggedIn(): Boolean
}
