package com.torlanix.welcomepage.data

/** The launch finished; isAppReady tells whether the design cloud had its pre-init data. */
data class ActivityFinishEvent(val isAppReady: Boolean)
