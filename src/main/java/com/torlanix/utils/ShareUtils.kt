package com.torlanix.utils

import android.content.Context
import com.torlanix.share.NyShare

object ShareUtils {
    /** Shares [link] through the system share sheet (where the user picks Facebook). */
    @JvmStatic
    fun shareLink(context: Context, link: String) {
        NyShare.Builder().setUrl(link).build().share(context)
    }
}
