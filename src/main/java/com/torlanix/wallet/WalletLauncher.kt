package com.torlanix.wallet

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Opens the wallet SDK's screen, com.garravio.sdk.wallet.WalletActivity, by class name. The
 * extras are the ones the wallet reads: the landing page, the stored-value id and its type, the
 * verification mode and the shop's launch option.
 *
 * Built by a [WalletLauncherStore] while its activity or fragment is being created, since the
 * result callback must be registered before that host starts.
 */
class WalletLauncher(caller: ActivityResultCaller, private val contextProvider: () -> Context?) {

    private var loadingListener: ((Boolean) -> Unit)? = null

    private var customOnResultListener: ((WalletResult) -> Unit)? = null

    private val resultLauncher = caller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        loadingListener?.invoke(false)
        // The wallet names its result in "walletResult"; closed without one, it was cancelled.
        val type = it.data?.getStringExtra(EXTRA_WALLET_RESULT) ?: "Cancel"
        customOnResultListener?.invoke(WalletResult(type, it.data?.getStringExtra(EXTRA_WALLET_RESULT_DATA)))
    }

    /** Told every result the wallet closes with. */
    fun setCustomOnResultListener(listener: (WalletResult) -> Unit) {
        customOnResultListener = listener
    }

    /** A "Redirect" result: opens its link in the app (a shop or app-scheme link through the router). */
    fun redirect(context: Context, data: String?) = com.torlanix.utils.ActivityNavUtils.navigateToUrl(context, data)

    /** The loading listener follows [owner]: it is dropped when the owner is destroyed. */
    fun setup(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) loadingListener = null
        })
    }

    /** Told true when the wallet is being opened, false once it has closed (or failed to open). */
    fun setLoadingListener(listener: (isLoading: Boolean) -> Unit) {
        loadingListener = listener
    }

    fun launch(pageType: WalletPageType) = start(pageType)

    /**
     * @param useVerification true asks for the PIN on the full verification page instead of the
     * verification dialog.
     * @param launchOption the shop's wallet launch option, handed to the wallet as is.
     */
    @JvmOverloads
    fun start(pageType: WalletPageType, useVerification: Boolean = false, launchOption: String? = null) {
        val context = contextProvider() ?: return
        val intent = Intent().setClassName(context, WALLET_ACTIVITY)
            .putExtra(EXTRA_LANDING_PAGE, pageType.landingPage)
            .putExtra(EXTRA_USE_VERIFICATION, useVerification)
            .putExtra(EXTRA_LAUNCH_OPTION, launchOption)
        if (pageType is WalletPageType.StoredValue) {
            intent.putExtra(EXTRA_STORED_VALUE_ID, pageType.storedValueId)
                .putExtra(EXTRA_STORED_VALUE_ID_TYPE, pageType.idType.name)
        }
        loadingListener?.invoke(true)
        try {
            resultLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("WalletLauncher", "wallet screen not available", e)
            loadingListener?.invoke(false)
        }
    }

    companion object {
        const val WALLET_ACTIVITY = "com.garravio.sdk.wallet.WalletActivity"
        const val EXTRA_LANDING_PAGE = "landingPage"
        const val EXTRA_USE_VERIFICATION = "useVerification"
        const val EXTRA_LAUNCH_OPTION = "launchOption"
        const val EXTRA_STORED_VALUE_ID = "storedValueId"
        const val EXTRA_STORED_VALUE_ID_TYPE = "storedValueIdType"
        const val EXTRA_WALLET_RESULT = "walletResult"
        const val EXTRA_WALLET_RESULT_DATA = "walletResultData"

        /** The shop offers the wallet (its pay type and page are shown). */
        @JvmStatic
        fun isEnabled(): Boolean = com.torlanix.core.global.config.NyConfigV2.isWalletPageEnabled()
    }
}

/** How the wallet closed: [type] e.g. Success, Cancel, Redirect or DuplicatedLogin; [data] what comes with it (a Redirect's link). */
data class WalletResult(val type: String, val data: String?)
