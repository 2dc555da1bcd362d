package com.torlanix.core.shared.preferences

import android.content.Context
import android.content.pm.ApplicationInfo

/** Design-cloud developer settings. The debug tools are on only in a debug build. */
class QuasaTraDebugPrefs(context: Context) {
    private val isDebugBuild = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** How the design-cloud home page opens (the shop's setting "AndroidQuasaTraOpenWay"). */
    enum class OpenMode {
        /** In a web view. */
        WEBVIEW,

        /** Rendered natively. */
        NATIVE,

        /** Natively, unless the force-webview rules pick the web view. */
        DEFAULT,
    }

    /** The hidden design-cloud debug dialog may be opened. */
    fun isDebugToolEnabled(): Boolean = isDebugBuild
}
