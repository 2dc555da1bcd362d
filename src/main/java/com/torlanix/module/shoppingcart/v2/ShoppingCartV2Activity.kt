/*
 * Hosts the shopping cart web page in a Compose screen. A NyWebController drives the page, and
 * this activity wires it to JavaScript-interface receivers for payments and tracking, URL
 * overriders that send payment and routing links to native code, web request listeners and a
 * back-press chain. onCreate registers the wallet launcher and the screen-security observer, then
 * sets up a scaffold whose web view calls initWebViewController once it is created. Header icon
 * and visibility live in Compose state that page events write and the top bar reads. Cookies are
 * reset on each resume and whenever a new intent or the login callback reloads the intent URL.
 */
package com.torlanix.module.shoppingcart.v2

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import com.torlanix.activity.NyBaseActionBarActivity
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.DownloadUrlBlockListPrefs
import com.torlanix.base.config.ShoppingCartWebViewPrefs
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.modulecontract.shoppingcart.ShoppingCartV2RefreshStatus
import com.torlanix.base.router.args.ShoppingCartV2Arg
import com.torlanix.base.screensecure.ActivityScreenSecurity
import com.torlanix.base.screensecure.ScreenSecureHost
import com.torlanix.base.utils.UrlChecker
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import com.torlanix.core.analytics.debug.SesameDoor
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.core.web.NyDownloadListener
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.core.web.core.NyWebController
import com.torlanix.core.web.core.logger.NyWebViewLogger
import com.torlanix.core.web.core.receiver.JsiEvent
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.core.web.jsievent.JsiMethod
import com.torlanix.core.web.jsievent.setapp.HeaderBackAction
import com.torlanix.core.web.jsievent.setapp.HeaderIcon
import com.torlanix.core.web.jsievent.setapp.SetHeaderBackActionEvent
import com.torlanix.core.web.jsievent.trigger.CloseWebViewEvent
import com.torlanix.core.web.jstask.RefreshShoppingCart
import com.torlanix.module.shoppingcart.v2.debug.NyDomainLogFilter
import com.torlanix.module.shoppingcart.v2.debug.SendOuterLogFilter
import com.torlanix.module.shoppingcart.v2.debug.ShoppingCartDebugFragment
import com.torlanix.module.shoppingcart.v2.debug.logStyle
import com.torlanix.module.shoppingcart.v2.jsireceiver.appinfo.Check3rdPartyAppStatus
import com.torlanix.module.shoppingcart.v2.jsireceiver.track.BeginCheckOutReceiver
import com.torlanix.module.shoppingcart.v2.jsireceiver.track.CartClearedReceiver
import com.torlanix.module.shoppingcart.v2.jsireceiver.track.CartViewedReceiver
import com.torlanix.module.shoppingcart.v2.jsireceiver.track.CheckoutProgressReceiver
import com.torlanix.module.shoppingcart.v2.jsireceiver.track.EcommercePurchaseReceiver
import com.torlanix.module.shoppingcart.v2.jsireceiver.track.PaymentMethodReceiver
import com.torlanix.module.shoppingcart.v2.jsireceiver.track.RemoveFromCartReceiver
import com.torlanix.module.shoppingcart.v2.jsireceiver.track.SelectContentReceiver
import com.torlanix.module.shoppingcart.v2.jsireceiver.track.ShippingMethodReceiver
import com.torlanix.module.shoppingcart.v2.jsireceiver.track.TrackCartReceiver
import com.torlanix.module.shoppingcart.v2.jsireceiver.trigger.LaunchThirdPartyApp
import com.torlanix.module.shoppingcart.v2.jsireceiver.trigger.RequestInstall3rdPartyApp
import com.torlanix.module.shoppingcart.v2.jsireceiver.trigger.UpdateCurrencyRateReceiver
import com.torlanix.module.shoppingcart.v2.payment.alipay.AliPayProcessor
import com.torlanix.module.shoppingcart.v2.payment.alipay.AliPayUrlOverriderForThirdParty
import com.torlanix.module.shoppingcart.v2.payment.easywallet.EasyWalletProcessor
import com.torlanix.module.shoppingcart.v2.payment.googlepay.LaunchGooglePay
import com.torlanix.module.shoppingcart.v2.payment.googlepay.handler.TapPayHandler
import com.torlanix.module.shoppingcart.v2.payment.twoctwop.TwoCTwoPPayFinishRequestListener
import com.torlanix.module.shoppingcart.v2.payment.twoctwop.TwoCTwoPProcessor
import com.torlanix.module.shoppingcart.v2.payment.unionpay.UnionPayPayFinishRequestListener
import com.torlanix.module.shoppingcart.v2.payment.unionpay.UnionPayUrlOverrider
import com.torlanix.module.shoppingcart.v2.payment.wallet.ShoppingCartWalletSdkLauncher
import com.torlanix.module.shoppingcart.v2.payment.wechat.WeChatPayProcessor
import com.torlanix.module.shoppingcart.v2.urloverrider.AtomePayUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.BoCPayUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.FamilyMartOnlinePayUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.GeneralRoutingUrlOverriderForShoppingCart
import com.torlanix.module.shoppingcart.v2.urloverrider.HomeUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.ICashPayUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.JKOUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.LineUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.MyTradesOrderUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.OpenWalletUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.PayMeUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.PlusPayUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.PoyaPayUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.PxPayPlusUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.ShoppingCartLoginUrlOverrider
import com.torlanix.module.shoppingcart.v2.urloverrider.ThirdPartyPayConfirmUrlOverrider
import com.torlanix.nineyirouter.routeargs.RouteArgsLazy
import com.torlanix.security.OverlayDetector
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.theme.setContent
import com.torlanix.utils.ShoppingCartWebViewCookieProcessor
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.web.nywebview.back.WebViewBackHandler
import com.torlanix.web.nywebview.jsireceiver.appinfo.GetAppVersion
import com.torlanix.web.nywebview.jsireceiver.track.AddToCartReceiver
import com.torlanix.web.nywebview.jsireceiver.track.AddToWishListReceiver
import com.torlanix.web.nywebview.NyServiceControWebView
import com.google.gson.Gson
import com.torlanix.base.backpressed.WebNativeBackInterceptor

/**
 * Also serves as the ScreenSecureHost, so screenSecurity can ask isInAppUrl about the current page
 * when window focus changes.
 */
@Suppress("TooManyFunctions", "LargeClass")
class ShoppingCartV2Activity :
    NyBaseActionBarActivity(),
    ScreenSecureHost {

    // ===== Cookie（回到前景、第一次進入時重置 cookie）=====
    private val cookieProcessor: ShoppingCartWebViewCookieProcessor by lazy {
        // Built on first use, which is the setup() call in onCreate. The same instance serves
        // cookie resets, the logger's domain filter and cookie export from the web view.
        ShoppingCartWebViewCookieProcessor(context = this)
    }

    /**
     * Removal runs before setCookies, so each reset writes the current values after the old
     * cookies are cleared rather than on top of them.
     */
    private fun resetCookies() {
        cookieProcessor.removeCookies()
        cookieProcessor.setCookies()
    }

    // ===== Debug 管理 =====
    private var webViewLogger: NyWebViewLogger? = null

    // ===== WebController =====
    private val webController: NyWebController = NyWebController()

    /**
     * God mode is on when debug mode is enabled or SesameDoor is open. A logger is created and
     * installed only when god mode is on and none exists yet, so later calls reuse the same
     * logger. Style, filters and auth are applied only when a logger exists.
     */
    private fun configureWebViewLogger(cookieProcessor: ShoppingCartWebViewCookieProcessor) {
        val isGodMod = NyConfigV2.isDebugModeEnabled() || SesameDoor.isOpen()
        webController.enableGodMod(isGodMod)
        if (isGodMod && webViewLogger == null) {
            webViewLogger = NyWebViewLogger().also {
                webController.installLogger(it)
            }
        }
        webViewLogger?.apply {
            setLogStyle(logStyle())
            addLogFilter(NyDomainLogFilter(cookieProcessor.cookieDomain()))
            addLogFilter(SendOuterLogFilter(context = this@ShoppingCartV2Activity, logger = this))
        }
        webViewLogger?.setAuth(TorlaNixCookieStore.getAuth())

        // Runs on every call whether or not a logger exists, tagging crash reports with the auth
        // and user key from the cookie store.
        NyCrashlytics.getInstance().setUserInfo(
            TorlaNixCookieStore.getAuth(),
            TorlaNixCookieStore.getUserKey()
        )
    }

    /**
     * Read by the top bar inside setContent. SetHeaderBackActionReceiver replaces the icon when
     * the page sends an event, and FamilyMartOnlinePayUrlOverrider toggles visibility through its
     * callback.
     */
    private val headerIconState: MutableState<HeaderIcon> = mutableStateOf(HeaderIcon.Back)
    private val headerVisibleState: MutableState<Boolean> = mutableStateOf(true)

    /**
     * Built at construction with this activity's dispatcher. initWebViewController registers its
     * callback and adds its interceptors, and SetHeaderBackActionReceiver changes its back action.
     */
    private val backHandler: WebViewBackHandler = WebViewBackHandler(webController, onBackPressedDispatcher)

    // ===== walletsdk Launcher =====
    private val walletSdkLauncher: ShoppingCartWalletSdkLauncher by lazy {
        // Lazy, so it is first built by register(this) in onCreate. initWebViewController later
        // takes its URL overrider from this same instance.
        ShoppingCartWalletSdkLauncher(
            WalletLauncherActivityStore(
                this
            ).launcher
        )
    }

    /**
     * The one instance is given to LaunchGooglePay in onCreate and also receives onActivityResult,
     * so results reach the processor that LaunchGooglePay holds.
     */
    private val googlePayResultProcessor: TapPayHandler.GooglePayOnActivityResultProcessor =
        TapPayHandler.GooglePayOnActivityResultProcessor()

    /**
     * The blocked-domain list is read from preferences when the listener is first built, which
     * happens in initWebViewController.
     */
    private val downloadListener: NyDownloadListener by lazy {
        NyDownloadListener(
            context = this,
            blockedDomains = DownloadUrlBlockListPrefs(this).getBlockList(),
            onDownloadStart = {
                // 下載開始時顯示提示
                Toast.makeText(
                    this,
                    getString(com.torlanix.R.string.webview_downloading_hint),
                    Toast.LENGTH_SHORT
                ).show()
            },
            onDownloadError = { t ->
                // 失敗統一送 Crashlytics
                NyCrashlytics.getInstance().recordException(t)
            }
        )
    }

    // ===== Screen Secure / Overlay Detector =====
    private val screenSecurity: ActivityScreenSecurity by lazy {
        // Lazy. onCreate adds it as a lifecycle observer, and onWindowFocusChanged forwards focus
        // changes to it.
        ActivityScreenSecurity(this)
    }

    /**
     * Enabled from construction. dispatchTouchEvent hands every touch to it.
     */
    private val overlayDetector: OverlayDetector = OverlayDetector(this).apply { setEnabled(true) }

    /**
     * Judged from the controller's current URL, so the answer follows navigation inside the page.
     */
    override fun isInAppUrl(): Boolean = UrlChecker.isScreenSecureUrl(webController.currentUrl)

    // =========================== Intent URL loading 封裝 ===========================

    private fun loadUrlFromIntent(intent: Intent?) {
        // A null intent falls back to an empty Bundle, so argument parsing still runs. If the
        // argument URL is empty, the cart URL stored in preferences is loaded instead: a launch
        // with url "" opens the preference URL, while any non-empty url is loaded as given.
        val arg = RouteArgsLazy(ShoppingCartV2Arg::class) { intent?.extras ?: Bundle() }.value
        val urlFromArg = arg.url
        val finalUrl = if (urlFromArg.isEmpty()) {
            ShoppingCartWebViewPrefs(this).shoppingCartUrl()
        } else {
            urlFromArg
        }
        webController.loadUrl(finalUrl)
    }

    /**
     * Called from onNewIntent and from ShoppingCartLoginUrlOverrider's reloadFromIntent callback.
     */
    private fun resetToIntentUrl() {
        // 重置所有狀態：cookie（refresh session）、重新載入 intent URL、清除歷史
        resetCookies()
        // Reads getIntent(). onNewIntent calls setIntent before this, so the newest intent's URL
        // is used.
        loadUrlFromIntent(intent)
        // Cleared once the new page has loaded (loading is asynchronous), so pages from before the
        // reset cannot be reached with back.
        webController.clearHistoryAfterLoad()
    }

    // =========================== Debug 即時 Log 頁面 管理 ===========================

    /** 開啟 debug fragment（若未開啟）；若已開啟則重新重整 */
    private fun showDebugFragment() {
        // 只有 God Mod 或 Sesame Door 打開時才允許顯示除錯頁面
        if (!(NyConfigV2.isDebugModeEnabled() || SesameDoor.isOpen())) return

        // There are three cases. If no fragment is open and a logger exists, a new fragment is
        // shown, bound to the live log and the web view URL. If a fragment is already open, it is
        // refreshed. If no fragment is open and no logger has been created yet, nothing happens.
        val fragmentManager = supportFragmentManager
        val existed = fragmentManager.findFragmentByTag(DEBUG_FRAGMENT_TAG) as? ShoppingCartDebugFragment
        val nyWebViewLogger = webViewLogger

        when {
            existed == null && nyWebViewLogger != null -> {
                ShoppingCartDebugFragment().apply {
                    setLogSource(nyWebViewLogger.liveLog, webController.webViewUrl)
                }.also {
                    it.showDialog(fragmentManager, DEBUG_FRAGMENT_TAG)
                }
            }
            existed != null -> {
                existed.refresh()
            }
        }
    }
    // =========================== 載入 Url Override 封裝 ===========================

    private fun initWebViewController(
        launchGooglePay: LaunchGooglePay,
        easyWalletProcessor: EasyWalletProcessor,
        aliPayProcessor: AliPayProcessor,
        wechatPayProcessor: WeChatPayProcessor,
        twoCTwoPProcessor: TwoCTwoPProcessor
    ) {
        // Runs from the web view's onCreate callback in setContent. Cookies and logging are set up
        // first, and the intent URL is loaded last, so the first page load already has every
        // receiver, overrider and listener below registered.
        resetCookies() // refresh session

        configureWebViewLogger(cookieProcessor)

        // WebView Native Back 掛勾
        onBackPressedDispatcher.addCallback(backHandler.backPressedCallback())

        // The processor's interceptor gets lambdas rather than the controller, so it reads the
        // current URL at the moment back is pressed. It is added before the general interceptor
        // below.
        backHandler.addInterceptor(webViewBackInterceptor = wechatPayProcessor.backInterceptor(
            loadUrl = {
                webController.loadUrl(it)
            },
            currentUrl = {
                webController.currentUrl
            },
            goBack = {
                webController.goBack()
            }
        ))

        // General interceptor that steps the page back through web history.
        backHandler.addInterceptor(
            WebNativeBackInterceptor {
                webController.goBack()
            }
        )

        // Reading downloadListener here builds it on first access.
        webController.setupDownloadListener(downloadListener)

        // These receivers handle app version, third-party app checks, installs and launches, and
        // each payment processor's page events. The processors are the ones built inside
        // setContent's onCreate callback.
        webController.addJsiEventReceiver(GetAppVersion(webController.userAgent))
        webController.addJsiEventReceiver(Check3rdPartyAppStatus(this))
        webController.addJsiEventReceiver(RequestInstall3rdPartyApp(this))
        webController.addJsiEventReceiver(LaunchThirdPartyApp(this))
        webController.addJsiEventReceiver(easyWalletProcessor.jsiEventReceiver(this))
        webController.addJsiEventReceiver(launchGooglePay)
        webController.addJsiEventReceiver(aliPayProcessor.jsiEventReceiver())
        webController.addJsiEventReceiver(twoCTwoPProcessor.jsiEventReceiver())
        webController.addJsiEventReceiver(wechatPayProcessor.jsiEventReceiver())

        // 追蹤事件接收器一次加入
        webController.addJsiEventReceivers(
            listOf(
                CheckoutProgressReceiver(),
                BeginCheckOutReceiver(activity = this),
                AddToWishListReceiver(activity = this),
                EcommercePurchaseReceiver(activity = this) {
                    // A lambda rather than a value, so the receiver reads whatever webViewLogger
                    // holds at the moment it fires.
                    webViewLogger
                },
                PaymentMethodReceiver(activity = this),
                RemoveFromCartReceiver(),
                ShippingMethodReceiver(),
                AddToCartReceiver(activity = this),
                CartViewedReceiver(),
                TrackCartReceiver(),
                SelectContentReceiver(),
                CartClearedReceiver()
            )
        )

        // 註冊 JSI receiver（CloseWebViewEvent）
        webController.addJsiEventReceiver(
            CloseWebViewReceiver(
                event = CloseWebViewEvent::class.annotations.filterIsInstance<JsiEvent>().firstOrNull(),
                activity = this
            )
        )

        // JSI receiver（更新幣別匯率）
        webController.addJsiEventReceiver(
            UpdateCurrencyRateReceiver(
                nyLocaleConfig = NyLocaleConfig(this)
            )
        )

        // The event name and method come from the @JsiEvent annotation on the event class. Without
        // that annotation both are null, the same as for CloseWebViewReceiver above.
        webController.addJsiEventReceiver(
            SetHeaderBackActionReceiver(
                event = SetHeaderBackActionEvent::class.annotations.filterIsInstance<JsiEvent>().firstOrNull(),
                activity = this
            )
        )

        // Overriders are added in the order below: the wallet and individual payment providers
        // first, then order, login, general routing and home. How that order decides which
        // overrider acts on a URL is up to NyWebController.
        webController.addUrlOverrider(walletSdkLauncher.urlOverrider())
        webController.addUrlOverrider(LineUrlOverrider(context = this))
        webController.addUrlOverrider(JKOUrlOverrider(activity = this))
        webController.addUrlOverrider(ICashPayUrlOverrider(context = this))
        webController.addUrlOverrider(PlusPayUrlOverrider(activity = this))
        webController.addUrlOverrider(PoyaPayUrlOverrider(activity = this))
        webController.addUrlOverrider(PxPayPlusUrlOverrider(activity = this))
        webController.addUrlOverrider(OpenWalletUrlOverrider(activity = this))
        // This overrider can hide or show the top bar's header icon by writing headerVisibleState.
        webController.addUrlOverrider(
            FamilyMartOnlinePayUrlOverrider(
                activity = this,
                setHeaderIconVisible = { visible ->
                    headerVisibleState.value = visible
                }
            )
        )
        webController.addUrlOverrider(easyWalletProcessor.urlOverrider(context = this))
        webController.addUrlOverrider(ThirdPartyPayConfirmUrlOverrider(context = this))
        webController.addUrlOverrider(aliPayProcessor.urlOverrider())
        webController.addUrlOverrider(twoCTwoPProcessor.urlOverrider())
        webController.addUrlOverrider(AliPayUrlOverriderForThirdParty(activity = this))
        webController.addUrlOverrider(wechatPayProcessor.urlOverrider())
        webController.addUrlOverrider(PayMeUrlOverrider(activity = this))
        webController.addUrlOverrider(BoCPayUrlOverrider(activity = this))
        webController.addUrlOverrider(UnionPayUrlOverrider(activity = this))
        webController.addUrlOverrider(AtomePayUrlOverrider(activity = this))
        webController.addUrlOverrider(MyTradesOrderUrlOverrider(activity = this))
        // Its reloadFromIntent callback runs resetToIntentUrl, which resets cookies, reloads the
        // intent URL and clears the history from before.
        webController.addUrlOverrider(
            ShoppingCartLoginUrlOverrider(
                activity = this,
                reloadFromIntent = {
                    resetToIntentUrl()
                }
            )
        )
        // General routing and home come last in the registration order.
        webController.addUrlOverrider(GeneralRoutingUrlOverriderForShoppingCart(context = this))
        webController.addUrlOverrider(HomeUrlOverrider(context = this))
        // Web request listeners for three payment flows. The first comes from the same processor
        // whose back interceptor, receiver and overrider were added above.
        webController.addWebRequestListener(wechatPayProcessor.webRequestListener())
        webController.addWebRequestListener(UnionPayPayFinishRequestListener(context = this))
        webController.addWebRequestListener(TwoCTwoPPayFinishRequestListener())

        loadUrlFromIntent(intent)
    }

    /**
     * Cookie setup, wallet launcher registration and the screen-security observer all run before
     * setContent builds the web view, and the web view later calls initWebViewController.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // First access to cookieProcessor, so it is built here.
        cookieProcessor.setup()

        // An empty email or phone string becomes null, so an unset value is passed as missing
        // rather than as "".
        MemberHelper(this).apply {
            AnalyticsManager.getInstance().trackFacebookUserData(
                c = this@ShoppingCartV2Activity,
                email = getEmail().ifEmpty { null },
                cellPhone = getPhone().ifEmpty { null },
                countryCode = null
            )
        }

        // Clears any pending refresh request on entry because the page is about to be loaded anew.
        // onResume refreshes only if the flag is set again later.
        ShoppingCartV2RefreshStatus.setNeedRefresh(isNeedShoppingCartRefresh = false)

        walletSdkLauncher.register(this)

        // Built once per activity and captured by the web view's onCreate callback, while the
        // other processors are built inside that callback.
        val launchGooglePay = LaunchGooglePay(
            activity = this,
            googlePayOnActivityResultProcessor = googlePayResultProcessor
        )
        lifecycle.addObserver(screenSecurity)

        setContent {
            // The page title is LiveData observed as Compose state. A null title shows as an empty
            // string.
            val title by webController.webViewTitle.observeAsState()
            Scaffold(topBar = {
                ShoppingCartTopAppBar(
                    headerIconType = headerIconState.value,
                    headerTitle = title ?: "",
                    headerIconVisible = headerVisibleState.value,
                    onBackEvent = {
                        if (headerIconState.value != HeaderIcon.Nothing) {
                            // Routed through the dispatcher, so a tap on the top bar behaves like
                            // system back and reaches backHandler. When the icon is
                            // HeaderIcon.Nothing, the tap is ignored.
                            onBackPressedDispatcher.onBackPressed()
                        }
                    },
                    onDebugEvent = { showDebugFragment() }
                )
            }) { contentPadding ->
                NyServiceControWebView(
                    webController = webController,
                    modifier = Modifier.padding(contentPadding),
                    backgroundTransparent = false,
                    onCreate = {
                        initWebViewController(
                            launchGooglePay = launchGooglePay,
                            easyWalletProcessor = EasyWalletProcessor(),
                            aliPayProcessor = AliPayProcessor(activity = this),
                            wechatPayProcessor = WeChatPayProcessor(activity = this),
                            twoCTwoPProcessor = TwoCTwoPProcessor(activity = this)
                        )
                    },
                    onExportCookies = { cookieProcessor.exportCookies() }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        // 保留新的 intent，讓後續 getIntent() 能拿到最新
        super.onNewIntent(intent)

        // Must come before resetToIntentUrl, because that reload reads getIntent().
        setIntent(intent)

        resetToIntentUrl()
    }

    override fun onResume() {
        super.onResume()

        resetCookies() // refresh session

        // The flag is cleared before the refresh script is executed, so one request leads to one
        // refresh even if the activity resumes again.
        if (ShoppingCartV2RefreshStatus.isNeedRefresh()) {
            ShoppingCartV2RefreshStatus.setNeedRefresh(false)
            webController.executeJsExecutor(executor = RefreshShoppingCart())
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch goes to the overlay detector before normal dispatch. Its result does not
        // change the return value.
        overlayDetector.checkTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun finish() {
        super.finish()
        // Sets the shared cart count to zero as the screen closes, then applies the closing
        // transition animation.
        ShoppingCartCountHelper.updateCount(0)
        overridePendingTransition(com.torlanix.R.anim.none_anim, com.torlanix.module.base.R.anim.leave_bottom)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Passes this activity as the host, so screenSecurity can consult isInAppUrl.
        screenSecurity.onWindowFocusChanged(isOnFocus = hasFocus, screenSecureHost = this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, reaches the Google Pay processor after the base
        // class has handled it.
        googlePayResultProcessor.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The same tag is used to find an open debug fragment and to show a new one, so repeated
         * taps refresh the open fragment instead of stacking new ones.
         */
        private const val DEBUG_FRAGMENT_TAG = "WebViewDebug"

        /**
         * Finishes the activity when the page sends the close event. It ignores data and
         * requestCode and returns null.
         */
        private class CloseWebViewReceiver(
            event: JsiEvent?,
            private val activity: ShoppingCartV2Activity
        ) : JsiEventReceiver<CloseWebViewEvent> {
            override val eventName: String? = event?.eventName

            override val method: JsiMethod? = event?.method

            override fun onReceive(
                scope: NyWebControllerScope,
                data: CloseWebViewEvent?,
                requestCode: String?
            ): String? {
                activity.finish()
                return null
            }

            /**
             * Catches Throwable, so any parse failure, malformed JSON included, yields null
             * instead of throwing.
             */
            override fun parse(json: String): CloseWebViewEvent? = try {
                Gson().fromJson(json, CloseWebViewEvent::class.java)
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * Lets the page set the header icon and the back behavior. As a nested class, it can write
         * the activity's private state and backHandler.
         */
        private class SetHeaderBackActionReceiver(
            event: JsiEvent?,
            private val activity: ShoppingCartV2Activity
        ) : JsiEventReceiver<SetHeaderBackActionEvent> {
            override val eventName: String? = event?.eventName

            override val method: JsiMethod? = event?.method

            override fun onReceive(
                scope: NyWebControllerScope,
                data: SetHeaderBackActionEvent?,
                requestCode: String?
            ): String? {
                // A missing payload or missing field falls back to HeaderIcon.Back and
                // HeaderBackAction.JsiBack, so a null payload restores the default header and back
                // handling.
                activity.headerIconState.value = data?.icon ?: HeaderIcon.Back
                activity.backHandler.setBackAction(data?.action ?: HeaderBackAction.JsiBack)
                return null
            }

            /**
             * Parse errors return null rather than throwing, so if null is passed on to onReceive,
             * the defaults there apply.
             */
            override fun parse(json: String): SetHeaderBackActionEvent? = try {
                Gson().fromJson(json, SetHeaderBackActionEvent::class.java)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
