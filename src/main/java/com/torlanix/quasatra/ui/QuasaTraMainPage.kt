package com.torlanix.quasatra.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.quasatra.app.androiduicore.QuasaTra
import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.IconFontFamily
import com.quasatra.app.androiduicore.presentation.navigation.NavigationInfo
import com.quasatra.app.androiduicore.ui.scaffold.BodyConstraint
import com.quasatra.app.androiduicore.ui.scaffold.ScaffoldUIProvider
import com.torlanix.base.compose.iconFont
import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.cpdl.DynamicLinkUtils
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.core.design.cloud.QuasaTraAppProvider
import com.torlanix.core.design.cloud.QuasaTraInitializer
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.iconfont.IconFontConfig
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.destinationRoute
import com.torlanix.share.NyShare
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.wallet.WalletLauncher
import com.torlanix.web.nywebview.quasatra.DCWebViewUtils
import com.torlanix.web.nywebview.quasatra.DcTopAppBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Main default page for design cloud.
 * @param walletLauncher The wallet launcher for wallet integration
 * @param dcAppViewModel The view model for managing the currently displayed screen
 * @param floatingToolbox The floating toolbox UI component for floating actions
 * @param deferredEventService Service for handling deferred events
 * @param onBackClick Callback when the back button is clicked
 */
@Composable
fun QuasaTraMainPage(
    walletLauncher: WalletLauncher,
    dcAppViewModel: DCAppViewModel,
    floatingToolbox: FloatingToolbox,
    deferredEventService: DeferredEventService?,
    onBackClick: () -> Unit = { }
) {
    val bottomNavigationHeight = dimensionResource(id = R.dimen.bottom_navigation_view_height)
    val context = LocalContext.current
    val iconFontFileNames = IconFontConfig.getIconFontFileNames(context)
    // This scope belongs to the composition, so share coroutines started from the top bar are
    // cancelled when this page leaves it.
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Helper function to reload design cloud
    val reloadQuasaTra: () -> Unit = {
        val currentApp = QuasaTraAppProvider.getInstance().dcApp
        QuasaTraInitializer.setupCookies(currentApp, context)
        currentApp.appGlobal.reloadCurrentPage()
    }

    // The reload callback sets up cookies for the current app before it reloads the current page.
    detectDeferredEvent(
        context = context,
        scope = scope,
        lifecycleOwner = lifecycleOwner,
        deferredEventService = deferredEventService,
        onReloadQuasaTra = reloadQuasaTra
    )

    // This stays null until the LiveData first emits, so the title and url below fall back to
    // empty strings.
    val currentScreenData = dcAppViewModel.currentScreenData.observeAsState().value

    // Helper functions to create content composables
    val createTopContent: @Composable () -> (@Composable () -> Unit) = {
        val currentScreenPath = currentScreenData?.navRoute?.path
        val homePagePath = QuasaTraAppProvider.getInstance().dcInitInfo?.homePageMeta?.homePagePath
        // The home page uses the native top content, other pages show the top app bar.
        if (currentScreenPath == homePagePath) {
            // If no screen has been observed yet and the init info has no home page path, both
            // sides are null and compare equal, so the native top content is shown.
            nativeTopContent(walletLauncher)
        } else {
            {
                DcTopAppBar(
                    title = currentScreenData?.title ?: "",
                    onBackClick = { onBackClick() },
                    onReloadClick = {
                        DCWebViewUtils.prepareReload(context)
                        DCWebViewUtils.reload(context)
                    },
                    onShareClick = {
                        shareLink(
                            context = context,
                            scope = scope,
                            url = currentScreenData?.url ?: "",
                            title = currentScreenData?.title ?: "",
                            shareCallback = { /* no need to do anything */ }
                        )
                    },
                )
            }
        }
    }

    // The scaffold receives factories that build the content, not the composables themselves.
    val createInnerBottomLeftContent: () -> (@Composable () -> Unit) = {
        nativeBottomLeftContent(walletLauncher)
    }

    val createInnerBottomRightContent: () -> (@Composable () -> Unit) = {
        nativeBottomRightContent(
            Modifier.padding(bottom = (bottomNavigationHeight.value + 8).dp),
            floatingToolbox
        )
    }

    val scaffoldUIProvider = ScaffoldUIProvider(
        uiProviderTopContent = createTopContent,
        createInnerBottomLeftContent = createInnerBottomLeftContent,
        createInnerBottomRightContent = createInnerBottomRightContent,
        bodyConstraint = BodyConstraint(
            bottomConstraint = bottomNavigationHeight,
        ),
    )

    QuasaTra(
        viewModel = dcAppViewModel,
        scaffoldUIProvider = scaffoldUIProvider,
        iconFontFamily = IconFontFamily.create(iconFont(), iconFontFileNames),
        handleNavigation = { navigationInfo: NavigationInfo? ->
            val path = navigationInfo?.uri
            val navigator = NaviClassifierProvider.getClassifier()?.parse(path)
            if (navigator != null) {
                navigator.navigate(context)
            } else {
                ActivityNavUtils.openUri(
                    context,
                    path
                )
            }
        },
    )
}

/**
 * Helper function to handle navigation to NyRouteDestination
 */
fun handleNavToNyRouteDestination(context: Context) {
    NyRouteDestinations
        .destinationRoute()
        .withInfo {
            activity {
                // Brings an existing instance of the activity to the front rather than stacking a
                // new one, and keeps the task out of the recents list.
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
        }
        .navigate(context)
}

/**
 * Shares a link via dynamic link generation and native share sheet.
 * @param context The Android context for showing the share dialog
 * @param scope The coroutine scope for generating dynamic links
 * @param url The URL to share
 * @param title The title to include with the shared link
 * @param shareCallback Callback invoked with true when sharing starts, false when complete
 */
fun shareLink(context: Context, scope: CoroutineScope, url: String, title: String, shareCallback: (status: Boolean) -> Unit) {
    shareDynamicLink(context, scope, url, title, shareCallback)
}

/**
 * The callback is invoked with true synchronously before the coroutine starts, and with false only
 * once the coroutine finishes.
 */
private fun shareDynamicLink(
    context: Context,
    coroutineScope: CoroutineScope,
    url: String,
    title: String,
    shareCallback: (status: Boolean) -> Unit
) {
    // set loading state
    shareCallback(true)

    // The finally block clears the loading state whether link creation or sharing succeeds or
    // throws, so a caller never stays stuck in the loading state.
    coroutineScope.launch {
        try {
            val dynamicLink = DynamicLinkUtils.createDynamicLink(
                DynamicLinkParameters(url)
            )
            NyShare.Builder()
                .setTitle(title)
                .setUrl(dynamicLink)
                .build()
                .share(context)
        } catch (e: Throwable) {
            // Errors from link creation and from the share call both end here instead of
            // propagating out of the coroutine.
            ApiErrorHandler.handle(e)
        } finally {
            // unset loading state
            shareCallback(false)
        }
    }
}
