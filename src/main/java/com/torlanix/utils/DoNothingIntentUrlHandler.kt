package com.torlanix.utils

import android.net.Uri
import com.torlanix.base.utils.UrlChecker

/**
 * Takes a link to the shop's home page and opens nothing: the main screen that handles the intent
 * already shows the home page.
 */
class DoNothingIntentUrlHandler : IntentUrlHandler {
    override fun handle(uri: Uri): Boolean =
        UrlChecker.isShopUrl(uri.toString()) && (uri.path.isNullOrEmpty() || uri.path == "/")
}
