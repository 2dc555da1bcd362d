/*
 * Shows a picker whose rows are the landing page names of one fixed list. The tapped index maps
 * back into that same list, so each label opens its own page. The stored-value row asks for the
 * membership card with a null id.
 */
package com.torlanix.wallet

import android.app.AlertDialog
import android.content.Context
import com.garravio.sdk.wallet.StoredValueIdType

/** Debug dialog: lists the wallet pages and opens the one picked. */
class WalletDialog(private val context: Context, private val onPageSelected: (WalletPageType) -> Unit) {
    private val pages = listOf(
        WalletPageType.Manage,
        WalletPageType.ConfirmToPay,
        WalletPageType.PayOffline,
        WalletPageType.Settings,
        WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard),
    )

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(com.torlanix.R.string.dc_wallet_entry)
            .setItems(pages.map { it.landingPage }.toTypedArray()) { _, which -> onPageSelected(pages[which]) }
            .show()
    }
}
