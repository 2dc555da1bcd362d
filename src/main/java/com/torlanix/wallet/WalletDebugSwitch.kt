package com.torlanix.wallet

import android.content.Context
import android.content.pm.ApplicationInfo

/** The wallet debug entry is offered in debuggable builds only. */
class WalletDebugSwitch(private val context: Context) {
    fun isEnabled(): Boolean = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
