package com.torlanix.wallet

import android.net.Uri
import com.torlanix.base.utils.UrlChecker
import com.torlanix.utils.IntentUrlHandler

/**
 * Opens the wallet for a shop or app-scheme link whose path ends in "wallet", e.g.
 * https://<shop>/wallet?page=PayOffline. The page query names the landing page (case ignored);
 * without one, or with an unknown one, the wallet opens on Manage.
 */
class WalletIntentUrlHandler(private val walletLauncher: WalletLauncher) : IntentUrlHandler {
    override fun handle(uri: Uri): Boolean {
        val url = uri.toString()
        if (!(UrlChecker.isShopUrl(url) || UrlChecker.isAppScheme(url))) return false
        if (!uri.lastPathSegment.equals("wallet", true) && !uri.host.equals("wallet", true)) return false
        val page = uri.getQueryParameter("page")
        val pageType = listOf(WalletPageType.ConfirmToPay, WalletPageType.PayOffline, WalletPageType.Settings)
            .firstOrNull { it.landingPage.equals(page, true) } ?: WalletPageType.Manage
        walletLauncher.start(pageType)
        return true
    }
}
