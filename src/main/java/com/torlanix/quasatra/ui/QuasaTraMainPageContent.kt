package com.torlanix.quasatra.ui

import android.content.Context
import android.view.ViewGroup

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.garravio.sdk.wallet.StoredValueIdType
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.base.deferredEvent.Event
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.memberzone.GenerateBarCodeHelper
import com.torlanix.module.base.R
import com.torlanix.views.CustomUITopBarView
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletPageType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The home page's top bar: the shop's custom top bar, whose wallet shortcuts open the wallet. */
internal fun nativeTopContent(walletLauncher: WalletLauncher): @Composable () -> Unit = {
    AndroidView(
        factory = { context ->
            CustomUITopBarView(context).apply {
                setWalletItemClickListener { pageType -> walletLauncher.start(pageType) }
            }
        },
        modifier = Modifier.fillMaxWidth(),
    )
}

/** A wallet button at the bottom left, opening the membership card's stored value. */
internal fun nativeBottomLeftContent(walletLauncher: WalletLauncher): @Composable () -> Unit = {
    SmallFloatingActionButton(
        onClick = { walletLauncher.start(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard)) },
        modifier = Modifier.padding(start = 16.dp, bottom = 64.dp),
    ) {
        Text(stringResource(R.string.dc_wallet_entry), Modifier.padding(horizontal = 12.dp))
    }
}

/** The activity's floating toolbox (scroll to top, debug entry) at the bottom right. */
internal fun nativeBottomRightContent(modifier: Modifier, floatingToolbox: FloatingToolbox): @Composable () -> Unit = {
    AndroidView(
        factory = { floatingToolbox.also { (it.parent as? ViewGroup)?.removeView(it) } },
        modifier = modifier,
    )
}

/**
 * On a resume after a login asked for by the member-card action: the page is reloaded with the new
 * login cookies, and the member-card (barcode) popup asked for before the login is shown.
 */
@Composable
internal fun detectDeferredEvent(
    context: Context,
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    deferredEventService: DeferredEventService?,
    onReloadQuasaTra: () -> Unit,
) {
    if (deferredEventService == null) return
    DisposableEffect(lifecycleOwner, deferredEventService) {
        val observer = LifecycleEventObserver { _, event ->
            if (event != Lifecycle.Event.ON_RESUME || !LoginStatusHelper.isLoggedIn()) return@LifecycleEventObserver
            if (deferredEventService.consumeEvent(Event.ShowBarcodePopupAfterLogin)) {
                onReloadQuasaTra()
                scope.launch { GenerateBarCodeHelper().showBarCode(context as FragmentActivity) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
