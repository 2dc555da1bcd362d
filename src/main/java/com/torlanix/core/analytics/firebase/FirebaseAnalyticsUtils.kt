package com.torlanix.core.analytics.firebase

import android.content.Context
import com.torlanix.core.analytics.GaEventLog
import com.torlanix.core.analytics.data.FirebaseAnalyticsDataProvider

/** Firebase Analytics events; the SDK is not built in, so they go to the log (tag "FirebaseAnalytics"). */
class FirebaseAnalyticsUtils(context: Context, dataProvider: FirebaseAnalyticsDataProvider) : GaEventLog("FirebaseAnalytics")
