/*
 * Shares a title and a URL as plain text through the system chooser, built by setting both on a
 * Builder and then calling share.
 */
package com.torlanix.share

import android.content.Context
import android.content.Intent

/** Shares a title and a link through the system share sheet. */
class NyShare private constructor(private val title: String?, private val url: String?) {

    fun share(context: Context) {
        val text = listOfNotNull(title?.takeIf { it.isNotEmpty() }, url).joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(send, title)
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    class Builder {
        private var title: String? = null
        private var url: String? = null

        fun setTitle(title: String?) = apply { this.title = title }
        fun setUrl(url: String?) = apply { this.url = url }
        fun build() = NyShare(title, url)
    }
}
