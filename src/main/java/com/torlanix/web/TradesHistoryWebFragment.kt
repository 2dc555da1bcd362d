/*
 * Loads the URL given in its route args in the shared web view screen and lets the page open a
 * stored-value wallet page. onCreate takes the start URL from the route args. onViewCreated gets
 * the wallet launcher, ties it to the view lifecycle, shows its loading state in the progress bar
 * and registers a JSI receiver. When the page sends the stored-value event, the receiver parses
 * its JSON and launches the wallet. When the wallet returns a result, a script asks the page to
 * refresh its sales order, and redirect or duplicate-login results are handled natively.
 */
package com.torlanix.web

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.torlanix.R
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.router.args.TradesHistoryWebFragmentArgs
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.core.web.core.receiver.JsiEvent
import com.torlanix.core.web.core.receiver.JsiEventPayload
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.core.web.jsievent.JsiMethod
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.wallet.StoredValueEventData
import com.torlanix.wallet.WalletFragmentLauncherStore
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletPageType
import com.garravio.sdk.wallet.StoredValueIdType

class TradesHistoryWebFragment : WebViewWithControlsFragment() {

    private var walletLauncher: WalletLauncher? = null

    private val walletLauncherStore = WalletFragmentLauncherStore(this)
    private val routeArgs: TradesHistoryWebFragmentArgs by routeArgs<TradesHistoryWebFragmentArgs>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the URL is already in place when the superclass's
        // onCreate runs.
        initialUrl = routeArgs.tradesHistoryUrl
        super.onCreate(savedInstanceState)
        pageTitle = requireContext().getString(R.string.memberzone_trades_history)
        setActionBarTitle(pageTitle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        walletLauncher = walletLauncherStore.launcher
        // setup is given viewLifecycleOwner, so the launcher is bound to the lifetime of this view
        // rather than to the fragment, and it is set up again each time onViewCreated runs.
        walletLauncher?.setup(viewLifecycleOwner)

        // Every wallet result first asks the page to refresh its outer sales order. A Redirect
        // result is then passed to the launcher with its data, DuplicatedLogin logs the user out
        // and opens the login page, and any other type does nothing more.
        walletLauncher?.setCustomOnResultListener { walletResult ->
            sendRefreshOuterSalesOrder()
            when (walletResult.type) {
                "Redirect" -> walletLauncher?.redirect(requireContext(), walletResult.data)
                "DuplicatedLogin" -> {
                    val loginManager = ModuleProvider.getInstance().loginManager
                    loginManager.logout()
                    loginManager.openLoginPage(requireContext())
                }
                else -> {
                    /* do nothing */
                }
            }
        }

        walletLauncher?.setLoadingListener { isLoading ->
            if (isLoading) {
                showProgressBar()
            } else {
                hideProgressBar()
            }
        }

        // 從StoredValueEventData的JsiEvent標註取得事件資訊
        val jsiEvent = StoredValueEventData::class.annotations.firstOrNull { it is JsiEvent } as? JsiEvent
        registerJsiEventReceiver(object : JsiEventReceiver<StoredValueEventData> {
            // If StoredValueEventData has no JsiEvent annotation, jsiEvent is null and both
            // eventName and method are null.
            override val eventName: String? = jsiEvent?.eventName
            override val method: JsiMethod? = jsiEvent?.method

            override fun onReceive(scope: NyWebControllerScope, data: StoredValueEventData?, requestCode: String?): String? {
                if (data == null) {
                    return null
                }
                try {
                    // Matches enum names ignoring case, so "membershipcard" selects
                    // MembershipCard, and a null or unknown idType falls back to MembershipCard.
                    val idType = StoredValueIdType.entries.firstOrNull {
                        it.name.equals(data.idType, true)
                    }
                    walletLauncher?.launch(WalletPageType.StoredValue(data.storedValueId, idType ?: StoredValueIdType.MembershipCard))
                } catch (e: Exception) {
                    // Launch failures go to crash reporting instead of propagating into the JSI
                    // call, and the receiver returns null to the page in every case.
                    NyCrashlytics.getInstance().recordException(e)
                }
                return null
            }

            override fun parse(json: String): StoredValueEventData? {
                return try {
                    // Any parse error, including malformed JSON, yields null, which onReceive then
                    // ignores.
                    Gson().fromJson(json, StoredValueEventData::class.java)
                } catch (e: Throwable) {
                    null
                }
            }
        })
    }

    private fun sendRefreshOuterSalesOrder() {
        val gson = Gson()
        val jsiEventPayload = JsiEventPayload("RefreshOuterSalesOrder", null, null)
        // Sends the payload to the page's triggerWeb function as a single-quoted JSON string, and
        // does nothing when no web view is active.
        activeWebView?.evaluateJavascript("javascript:triggerWeb('${gson.toJson(jsiEventPayload)}')", null)
    }

}
