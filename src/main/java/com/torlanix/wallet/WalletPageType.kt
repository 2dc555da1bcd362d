package com.torlanix.wallet

import com.garravio.sdk.wallet.StoredValueIdType

/**
 * The wallet page to open. [landingPage] is the name of the wallet SDK's landing page
 * (com.garravio.sdk.wallet.LandingPage) that WalletActivity shows first.
 */
sealed class WalletPageType(val landingPage: String) {
    object Manage : WalletPageType("Manage")
    object ConfirmToPay : WalletPageType("ConfirmToPay")
    object PayOffline : WalletPageType("PayOffline")
    object Settings : WalletPageType("Settings")

    /** The stored value of one id; a null id lets the wallet pick the member's own. */
    data class StoredValue(
        val storedValueId: String?,
        val idType: StoredValueIdType,
    ) : WalletPageType("StoredValue")
}
