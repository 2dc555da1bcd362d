package com.torlanix.base.repo.sharedprefs

import android.content.Context
import com.torlanix.core.global.config.NyConfigV2

/** Whether this install updates outside Google Play (the shop's own APK). */
class NonGooglePlayPrefs private constructor() {
    fun isNonGooglePlay(): Boolean = NyConfigV2.getEnableAppUpdateOfAndroidNonGoogle()

    companion object {
        private val instance = NonGooglePlayPrefs()

        @JvmStatic
        fun getInstance(context: Context): NonGooglePlayPrefs = instance
    }
}
