package com.torlanix.core.analytics.smartlook

import com.torlanix.core.analytics.GaEventLog
import com.torlanix.core.analytics.data.SmartLookDataProvider

/** Smartlook events; the SDK is not built in, so they go to the log (tag "Smartlook"). */
class SmartlookUtils(dataProvider: SmartLookDataProvider) : GaEventLog("Smartlook")
