package com.torlanix.core.analytics.debug

import android.content.Context
import com.torlanix.TorlaNixApp

/** The secret debug switch of a release build; kept on the device, off unless opened. */
object SesameDoor {
    @JvmStatic
    fun isOpen(): Boolean =
        TorlaNixApp.getAppContext().getSharedPreferences("com.torlanix.sesamedoor", Context.MODE_PRIVATE).getBoolean("isOpen", false)
}
