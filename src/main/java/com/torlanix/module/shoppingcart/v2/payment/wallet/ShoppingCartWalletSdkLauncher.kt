package com.torlanix.module.shoppingcart.v2.payment.wallet

import android.net.Uri
import androidx.activity.ComponentActivity
import com.torlanix.wallet.WalletIntentUrlHandler
import com.torlanix.wallet.WalletLauncher
import com.torlanix.web.nywebview.urloverrider.UrlOverrider

/** The wallet SDK for the cart: wallet links in the cart open the wallet; its "Redirect" results open their link. */
class ShoppingCartWalletSdkLauncher(private val launcher: WalletLauncher) {
    fun register(activity: ComponentActivity) {
        launcher.setup(activity)
        launcher.setCustomOnResultListener { result ->
            if (result.type == "Redirect") launcher.redirect(activity, result.data)
        }
    }

    fun urlOverrider(): UrlOverrider = UrlOverrider { WalletIntentUrlHandler(launcher).handle(Uri.parse(it)) }
}
