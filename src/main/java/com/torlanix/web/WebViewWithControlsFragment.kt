/*
 * Hosts a WebView in a fragment, along with a progress bar, a fullscreen video frame, a blur
 * overlay and a screenshot alert, and sends each navigation through URL rules and pluggable
 * strategies. onCreate reads the arguments for an initial URL or raw HTML. onCreateView wires up
 * the WebView, its two clients and its JavaScript bridges. onResume loads the initial content
 * once, guarded by firstLoad, which survives instance-state saves. The chrome client turns page
 * permission and file-chooser requests into activity-result launches, whose callbacks complete the
 * shared fileChooserCallback, pendingPhotoUri and pendingPermissionRequest. Navigation hooks also
 * feed analytics and a proxy logger with the current and previous URLs.
 */
package com.torlanix.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.torlanix.R
import com.torlanix.ViewUtil
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.agatha.AgathaClearTextSource
import com.torlanix.base.agatha.AppProxyLogger
import com.torlanix.base.config.DownloadUrlBlockListPrefs
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.provider.application.ApplicationProvider
import com.torlanix.base.screensecure.ScreenSecureHost
import com.torlanix.base.screenshotdetect.DetectListener
import com.torlanix.base.screenshotdetect.ScreenshotDetectionAlert
import com.torlanix.base.screenshotdetect.ScreenshotDetectionAlertBehavior
import com.torlanix.base.screenshotdetect.ScreenshotDetector
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.UrlChecker
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import com.torlanix.core.common.service.PartialImplementService
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.thirdparty.ClarityService
import com.torlanix.core.thirdparty.smartlook.SmartlookService
import com.torlanix.core.ui.UnitConverter
import com.torlanix.core.web.NyDownloadListener
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.core.web.cookie.CookieHelper
import com.torlanix.core.web.core.executor.JsTask
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.core.web.core.util.NyWebUserAgent
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.targetutils.AddLineFriend
import com.torlanix.utils.CameraUtils
import com.torlanix.utils.injectHtmlFont
import com.torlanix.utils.TargetUtils
import com.torlanix.web.compactjsi.CommonJsInterface
import com.torlanix.web.webStrategy.WebFlowHelper
import com.torlanix.web.webStrategy.WebFlowJustLoadUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import kotlin.jvm.JvmField
import com.torlanix.module.base.R as BaseR

/**
 * Open so that subclasses can swap the WebViewClient through createWebViewClient or add setup in
 * onWebViewAttached.
 */
@StabilityInferred(parameters = 0)
open class WebViewWithControlsFragment : RetrofitActionBarFragment(), BackPressedHandler, IRefresh, ScreenSecureHost {

    /**
     * Only setupTouchListener creates this listener. onResume adds it to the view tree and onPause
     * removes it, so it runs only while the fragment is resumed.
     */
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Output URI for a camera capture, set through the CameraUtils callbacks before TakePicture
     * launches. takePictureLauncher reads it and clears it.
     */
    private var pendingPhotoUri: Uri? = null
    /**
     * A page's camera request held while the runtime CAMERA permission dialog is open.
     * permissionLauncher grants or denies it and then clears it.
     */
    private var pendingPermissionRequest: PermissionRequest? = null
    /**
     * Raw HTML from the arguments, loaded only when there is no initial URL.
     */
    private var htmlContent: String? = null
    /**
     * Stays true until onResume has loaded the initial content once. It is saved under
     * KEY_FIRST_LOAD, so a recreated fragment restores the WebView state instead of loading again.
     */
    var firstLoad: Boolean = true
    /**
     * loadInitialUrl opens a Custom Tab only when both this flag and customTabEnabled are true,
     * and it then sets customTabLaunched.
     */
    var shouldLaunchCustomTab: Boolean = false
    var customTabEnabled: Boolean = false
    var customTabLaunched: Boolean = false

    /** Lets the initial page open outside the web view, in a Custom Tab when [customTabEnabled]. */
    fun setExternalBrowser(enabled: Boolean) {
        shouldLaunchCustomTab = enabled
    }
    lateinit var progressBar: ProgressBar

    /**
     * Filled from the arguments. loadInitialUrl may overwrite it with the same-site URL after
     * shopId has been appended.
     */
    @JvmField
    var initialUrl: String? = null

    /**
     * Handed to a fresh WebFlowHelper on every shouldOverrideUrlLoading call.
     */
    @JvmField
    var webFlowUrl: String? = null

    /**
     * When set, it replaces the page's own title in onReceivedTitle, but not on the three special
     * hosts.
     */
    @JvmField
    var pageTitle: String? = null
    /**
     * Read from the arguments. When false, onReceivedTitle never touches the action bar.
     */
    var modifyTitle: Boolean = true
        private set

    /**
     * Passed into WebFlowHelper on every navigation check.
     */
    @JvmField
    var allowRedirectHandling: Boolean = true
    /**
     * The reference is kept after onDestroyView so that onDestroy can still destroy the WebView.
     * Code that must skip a detached view uses activeWebView instead.
     */
    private var webView: WebView? = null
    /**
     * True from onCreateView until onDestroyView. While it is false, activeWebView returns null.
     */
    private var webViewAttached: Boolean = false
    /**
     * Non-null while fullscreen page content is shown in frameLayout.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private lateinit var frameLayout: FrameLayout
    private lateinit var blurImageView: ImageView

    /**
     * Raw screen Y of the last touch on the WebView, compared with the visible frame height in
     * scheduleKeyboardOffset.
     */
    private var touchY = 0f

    /**
     * Created only when screenshot detection is enabled. It starts in onStart and stops in onStop.
     */
    private var screenshotDetector: ScreenshotDetector? = null
    private var screenshotAlertBehavior: ScreenshotDetectionAlertBehavior? = null

    @JvmField
    var showHomeButton: Boolean = false

    /**
     * Pending result callback from onShowFileChooser. Each completion path delivers either URIs or
     * null and then clears the field, so the same callback is never answered twice.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Custom Tabs intent with default options, built on first use by loadInitialUrl.
     */
    val customTabsIntent: CustomTabsIntent by lazy {
        CustomTabsIntent.Builder().build()
    }

    /**
     * Gives CommonJsInterface a way to drive the page. Each action goes through activeWebView, so
     * calls that arrive after onDestroyView are dropped.
     */
    private val jsControllerScope = object : NyWebControllerScope {
        override fun executeJs(task: JsTask) {
            val webView = activeWebView ?: return
            // Posting runs evaluateJavascript on the WebView's UI thread, whatever thread the task
            // arrives from.
            webView.post {
                evaluateJs(webView, task)
            }
        }

        override fun loadUrl(url: String) {
            activeWebView?.loadUrl(url)
        }

        override fun clearHistory() {
            activeWebView?.clearHistory()
        }

        private fun evaluateJs(webView: WebView, task: JsTask) {
            // WebView hands the callback the script's result encoded as JSON, which goes straight
            // to the task.
            webView.evaluateJavascript(task.getScript()) {
                task.onResult(it)
            }
        }
    }

    /**
     * Registered as the "android" JavaScript object in onCreateView. Receivers are added to it
     * through registerJsiEventReceiver.
     */
    val jsInterface: CommonJsInterface by lazy {
        CommonJsInterface(jsControllerScope)
    }

    val activeWebView: WebView?
        get() = if (webViewAttached) webView else null

    /**
     * Main-thread scope with a SupervisorJob, so one failing child does not cancel the others. It
     * is passed to CameraUtils for the capture work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Serves two callers. For a page camera request, pendingPermissionRequest is set. For the file
     * chooser's camera option, it is null, and a grant opens the camera instead.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            val webRequest = pendingPermissionRequest
            pendingPermissionRequest = null
            webRequest?.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
            // A null request means the file-chooser path. If opening the camera throws, the
            // chooser is answered with null so the page is not left waiting.
            if (webRequest == null) try {
                CameraUtils.openCamera(
                    requireContext(),
                    scope,
                    { pendingPhotoUri = it },
                    takePictureLauncher,
                    fileChooserCallback
                )
            } catch (_: Exception) {
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = null
            }
        } else {
            // On denial, both callers get a negative answer: the page request is denied, and the
            // chooser receives null further down.
            pendingPermissionRequest?.deny()
            pendingPermissionRequest = null
            // 判斷是否使用者勾選「不再詢問」
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.CAMERA
                )
            ) {
                // 使用者拒絕但有再次詢問選項，引導重新授權
                CameraUtils.showPermissionRationale(requireContext())
            } else {
                // 使用者勾選「不再詢問」，引導開啟Setting
                CameraUtils.showOpenSettingsDialog(requireContext())
            }

            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = null
        }
    }

    /**
     * A successful capture with a known URI delivers a one-element array. A cancelled capture or a
     * missing URI delivers null. Both fields are cleared either way.
     */
    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        val uri = pendingPhotoUri
        if (success && uri != null) {
            fileChooserCallback?.onReceiveValue(arrayOf(uri))
        } else {
            fileChooserCallback?.onReceiveValue(null)
        }
        fileChooserCallback = null
        pendingPhotoUri = null
    }

    /**
     * Handles the document picker result. For a non-OK result, the callback gets an empty array
     * rather than null. For a multi-select, each clipData item gives one URI, so three picked
     * files give three URIs. For a single pick, the URI comes from data.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val results: Array<Uri?>? = if (result.resultCode != Activity.RESULT_OK) {
            arrayOf()
        } else {
            if (result.data?.clipData != null) {
                result.data?.clipData?.let { clipData ->
                    Array(clipData.itemCount) { index ->
                        clipData.getItemAt(index).uri
                    }
                }
            } else if (result.data?.data != null) {
                arrayOf(result.data?.data)
            } else {
                arrayOf()
            }
        }

        // filterNotNull drops items without a URI, so the page never receives null entries inside
        // the array.
        fileChooserCallback?.onReceiveValue(results?.filterNotNull()?.toTypedArray())
        fileChooserCallback = null
    }

    /**
     * These services receive onStart and onStop in step with the fragment's own onStart and
     * onStop.
     */
    private val partialServices: List<PartialImplementService> = listOf(
        SmartlookService,
        ClarityService
    )

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            val url = view.url

            // The three host checks win over everything else. For example, a URL matching the
            // first host set always gets the fixed string resource, even when pageTitle is set.
            // Otherwise pageTitle is used, and then the page's own title.
            if (modifyTitle) {
                val newTitle = when {
                    isFamilyMartUrl(url) -> getString(R.string.shopping_cart_select_family)
                    isSevenElevenUrl(url) -> getString(R.string.shopping_cart_select_seven)
                    isHiLifeUrl(url) -> getString(R.string.shopping_cart_select_hilife)
                    else -> pageTitle ?: title
                }
                setActionBarTitle(newTitle)
            }
        }

        // support video fullscreen for mobile web
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Only one fullscreen view is shown at a time. A second request is refused at once by
            // telling its callback that the view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden()
                return
            }
            frameLayout.addView(view)
            customView = view
            customViewCallback = callback
            // The WebView is hidden while the fullscreen frame is shown, and onHideCustomView
            // reverses both.
            webView?.setVisibility(View.GONE)
            frameLayout.visibility = View.VISIBLE
            frameLayout.bringToFront()
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            val shownView = customView
            if (shownView != null) {
                shownView.visibility = View.GONE
                frameLayout.removeView(shownView)
                customView = null
            }
            frameLayout.visibility = View.GONE
            webView?.setVisibility(View.VISIBLE)
            customViewCallback?.onCustomViewHidden()
        }

        // Only video capture is handled. A request for video and audio is answered with a grant
        // for video alone, and any request without video capture is denied outright.
        override fun onPermissionRequest(request: PermissionRequest) {
            val resources = request.resources
            if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                // 網頁請求相機權限
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // App內已有使用相機權限，允許網頁使用
                    request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                } else {
                    // App尚未取得相機權限，暫存此request並發起授權
                    pendingPermissionRequest = request
                    permissionLauncher.launch(Manifest.permission.CAMERA)
                }
            } else {
                request.deny()
            }
        }

        // Lowercases the URL and matches three host strings anywhere in it, including the query.
        fun isFamilyMartUrl(url: String?): Boolean {
            return url?.lowercase(Locale.ROOT)?.contains("mfme.map.com") == true ||
                url?.lowercase(Locale.ROOT)?.contains("fmetest2.map.com.tw") == true ||
                url?.lowercase(Locale.ROOT)?.contains("ecmfme.map.com.tw") == true
        }

        fun isSevenElevenUrl(url: String?): Boolean {
            url ?: return false
            val path = Uri.parse(url).schemeSpecificPart.lowercase(Locale.ROOT)
            return path.contains("emap.shopping7.com.tw/emap") || path.contains("emap.pcsc.com.tw/mobilemap")
        }

        // Unlike the other two checks, this substring match is case-sensitive.
        fun isHiLifeUrl(url: String?): Boolean {
            return url?.contains("ecmap.hilife.com.tw/ecmap") == true ||
                url?.contains("ecmapdev.hilife.com.tw/ecmap") == true
        }

        // Any earlier pending callback is answered with null before it is replaced. The method
        // then offers three choices: camera, document picker or cancel. Returning true tells
        // WebView that this fragment will invoke filePathCallback.
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams
        ): Boolean {
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams)

            if (fileChooserCallback != null) {
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = null
            }

            fileChooserCallback = filePathCallback

            CameraUtils.showImageSourcePicker(
                requireContext(),
                {
                    CameraUtils.requestCameraAndOpen(
                        requireContext(),
                        permissionLauncher,
                        scope,
                        takePictureLauncher,
                        fileChooserCallback,
                        { pendingPhotoUri = it }
                    )
                },
                {
                    // createIntent builds a picker intent from the page's chooser parameters.
                    // CATEGORY_OPENABLE limits results to URIs that can be opened as streams.
                    val intent = fileChooserParams.createIntent()
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    activityResultLauncher.launch(intent)
                },
                {
                    fileChooserCallback?.onReceiveValue(null)
                    fileChooserCallback = null
                }
            )

            return true
        }
    }

    /**
     * WebViewClient. Override in subclasses if necessary.
     */
    open fun createWebViewClient(): WebViewClient = MyWebViewClient()

    /**
     * Used by onResume while CensorHelper reports censoring. The WebView stays hidden behind the
     * blur image.
     */
    private fun showBlurImage() {
        blurImageView.setVisibility(View.VISIBLE)
        webView?.setVisibility(View.GONE)
    }

    private fun showWebView() {
        blurImageView.setVisibility(View.GONE)
        webView?.setVisibility(View.VISIBLE)
    }

    /**
     * The screenshot alert appears only when the current URL passes isScreenSecureUrl. A page with
     * no URL yet counts as false.
     */
    override fun isInAppUrl(): Boolean {
        val url = webView?.url
        return if (url != null) UrlChecker.isScreenSecureUrl(url) else false
    }

    /**
     * Returned by createWebViewClient, and open so that subclasses can extend the navigation
     * rules.
     */
    open inner class MyWebViewClient : WebViewClient() {
        /**
         * Lives as long as the client, so a flag set on one finished page carries into every later
         * navigation check.
         */
        var forgetPwdHandler = ForgetPWDHandler()

        override fun doUpdateVisitedHistory(
            view: WebView?,
            url: String?,
            isReload: Boolean
        ) {
            // Clears any screenshot alert on each history change so it does not stay over the next
            // page.
            dismissScreenshotAlert()
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            forgetPwdHandler.markForgetPwdPage(url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // The previous URL is the back-list entry just before the current one. For history [A,
            // B] with current index 1, prevUrl is A. The canGoBack check keeps the index from
            // going below 0.
            val prevUrl = if (view.canGoBack()) {
                val backForwardList = view.copyBackForwardList()
                backForwardList.getItemAtIndex(backForwardList.currentIndex - 1).url
            } else {
                null
            }
            // Tracking
            trackPageAnalytics(url, prevUrl, view.title)
            // Agatha logs visit
            logPageVisitEvent(url, prevUrl)
        }

        /**
         * A config flag lets errors proceed. Otherwise the load is cancelled, and the error is
         * logged unless the URL contains the e-invoice path.
         */
        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            if (NyConfigV2.isSslErrorIgnored()) {
                handler.proceed()
            } else if (view.url != null &&
                UrlChecker.containsPath(view.url!!, "/Einvoice/SendReqToEInvoicePlatform")
            ) {
                handler.cancel()
            } else {
                handler.cancel()
                Log.e("ShopApp", "onReceivedSslError ---> MyWebViewClient/ onReceivedSslError()$error")
            }
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // False leaves out the current entry, so only earlier pages are logged as history.
            val backHistoryUrls = getBackHistoryUrls(view, false)
            // Agatha logs visit
            logToClearTextProxyLogger(url, backHistoryUrls, view.url)
            dismissScreenshotAlert()
            // Rebuilt for each URL because LineShareHandler is constructed from this exact URL.
            val webFlowHelper = WebFlowHelper().apply {
                setWebFlowUrl(webFlowUrl)
                setForgetPwdHandler(forgetPwdHandler)
                setLineShareHandler(
                    LineShareHandler(
                        url,
                        "https://line.naver.jp/R/msg/text/?"
                    )
                )
                setAllowRedirectHandler(allowRedirectHandling)
            }
            val isLoginPage = WebViewUrlHelper.isLoginPageUrl(url)
            val isExternal = WebViewUrlHelper.isExternalLink(url)
            // External links are rewritten to https before the app-domain check and the strategy
            // lookup. Login pages use the login strategy whatever their host.
            val https = if (isExternal) toHttpsScheme(url) else url
            val isAppDomain = WebViewUrlHelper.isAppDomain(https)

            val webStrategy = if (isLoginPage) webFlowHelper.getLoginStrategy() else webFlowHelper.find(https)
            if (webStrategy != null || isAppDomain || isExternal) {
                var finalUrl = https
                if (isAppDomain) {
                    finalUrl = WebViewUrlHelper.appendAppLayout(https)
                }
                val strategy = webStrategy ?: WebFlowJustLoadUrl()

                // run strategy need catch Exception
                try {
                    strategy.handleUrl(activity, this@WebViewWithControlsFragment, view, finalUrl)
                    return true
                } catch (e: Exception) {
                    // If a strategy throws, false makes WebView load the original url, not
                    // finalUrl.
                    return false
                }
            }
            return false
        }
    }

    /**
     * Collects URLs from index 0 up to, but not including, the current index. With isSelfCounted,
     * the current entry is included too. For current index 2, that gives entries 0 and 1, or 0 to
     * 2. Entries with a null URL are skipped.
     */
    private fun getBackHistoryUrls(_webView: WebView, isSelfCounted: Boolean): MutableList<String> {
        val backHistoryUrls: MutableList<String> = mutableListOf()
        val list = _webView.copyBackForwardList()

        var max = list.currentIndex
        if (isSelfCounted) {
            ++max
        }

        for (i in 0..<max) {
            list.getItemAtIndex(i).url.let { url ->
                url?.let {
                    backHistoryUrls.add(url)
                }
            }
        }
        return backHistoryUrls
    }

    /**
     * False while detached, so back presses then fall through to the host.
     */
    fun canWebViewGoBack(): Boolean {
        return activeWebView?.canGoBack() ?: false
    }

    /**
     * previousRedirectUrl receives the WebView's URL at the moment of the override, which is the
     * page the navigation starts from.
     */
    private fun logToClearTextProxyLogger(
        url: String,
        urlHistory: List<String>,
        previousRedirectUrl: String? = null
    ) {
        AppProxyLogger.getInstance(ApplicationProvider.getInstance().getProviderAppContext()).logClearText(
            url,
            AgathaClearTextSource.Webview.value,
            viewType = AnalyticsManager.getInstance().lastViewType,
            urlHistory = urlHistory,
            previousRedirectUrl = previousRedirectUrl
        )
    }

    private fun logPageVisitEvent(url: String, prevUrl: String?) {
        AppProxyLogger.getInstance(ApplicationProvider.getInstance().getProviderAppContext()).logPageVisit(
            url,
            AnalyticsManager.getInstance().lastViewType,
            prevUrl
        )
    }

    /**
     * For same-site URLs, the first matching path sends one GA and one FA screen name. Every URL
     * also sends one in-app browser event tagged as same-site or other-site. For example,
     * "/Shop/Introduce?t=2" gets screen names, while t=1 gets only the event.
     */
    private fun trackPageAnalytics(url: String, previousUrl: String?, title: String?) {
        if (UrlChecker.isSameSiteUrl(url)) {
            if (UrlChecker.containsPath(url, "/V2/TradesOrder/TradesOrderList")) {
                AnalyticsManager.getInstance().sendGaScreenName(getString(BaseR.string.ga_tradesorderlist))
                AnalyticsManager.getInstance()
                    .sendFaScreenName(getString(BaseR.string.fa_trades_order_list), null, null)
            } else if (UrlChecker.containsPath(url, "/V2/TradesOrder/TradesOrderDetail")) {
                AnalyticsManager.getInstance().sendGaScreenName(getString(BaseR.string.ga_tradesorderdetail))
                AnalyticsManager.getInstance()
                    .sendFaScreenName(getString(BaseR.string.fa_trades_order_detail), null, null)
            } else if (UrlChecker.containsPath(url, "/V2/CancelGoodsRequest/list")) {
                AnalyticsManager.getInstance().sendGaScreenName(getString(BaseR.string.ga_cancelgoodsrequest))
                AnalyticsManager.getInstance()
                    .sendFaScreenName(getString(BaseR.string.fa_cancel_goods_request), null, null)
            } else if (UrlChecker.containsPath(url, "/V2/ReturnGoodsRequest/list")) {
                AnalyticsManager.getInstance().sendGaScreenName(getString(BaseR.string.ga_returngoodsrequest))
                AnalyticsManager.getInstance()
                    .sendFaScreenName(getString(BaseR.string.fa_return_goods_request), null, null)
            } else if (UrlChecker.containsPath(url, "/V2/ChangeGoodsRequest/list")) {
                AnalyticsManager.getInstance().sendGaScreenName(getString(BaseR.string.ga_changegoodsrequest))
                AnalyticsManager.getInstance()
                    .sendFaScreenName(getString(BaseR.string.fa_change_goods_request), null, null)
            } else if (UrlChecker.containsPath(url, "/Shop/Introduce") &&
                "2" == Uri.parse(url).getQueryParameter("t")
            ) {
                AnalyticsManager.getInstance().sendGaScreenName(getString(BaseR.string.ga_returngoodsinfo))
                AnalyticsManager.getInstance()
                    .sendFaScreenName(getString(BaseR.string.fa_return_change_goods_detail), null, null)
            }
            AnalyticsManager.getInstance()
                .sendInAppBrowserEvent("SameSiteInAppBrowser", url, previousUrl, title)
        } else {
            AnalyticsManager.getInstance()
                .sendInAppBrowserEvent("OtherSiteInAppBrowser", url, previousUrl, title)
        }
    }

    /**
     * The flag is set once a finished page URL contains the forgot-password prefix, and nothing
     * shown here resets it.
     */
    @StabilityInferred(parameters = 0)
    class ForgetPWDHandler {
        var forgotPasswordFlag: Boolean = false
        fun markForgetPwdPage(url: String) {
            if (url.indexOf("https://tw.shop.example/login/ForgetPwd?") >= 0) {
                forgotPasswordFlag = true
            }
        }

        fun isForgetPwdRedirect(url: String): Boolean {
            // True only after such a page has been seen and when the URL contains the given
            // prefix.
            return forgotPasswordFlag && url.indexOf("http://tw.shop.example/") >= 0
        }
    }

    /**
     * shareText is the URL with every occurrence of lineStr removed. With lineStr "P?" and url
     * "P?abc", shareFound is true and shareText is "abc". Without a match, it stays false and "".
     */
    @StabilityInferred(parameters = 0)
    class LineShareHandler(url: String?, lineStr: String?) {
        var shareFound = false
            private set
        var shareText: String = ""
            private set

        init {
            if (url != null && lineStr != null && url.indexOf(lineStr) >= 0) {
                shareFound = true
                shareText = url.replace(lineStr, "")
            }
        }
    }

    /**
     * A null or empty initialUrl counts as absent, and loadInitialUrl then falls back to
     * htmlContent.
     */
    fun hasInitialUrl(): Boolean {
        return !initialUrl.isNullOrEmpty()
    }

    fun loadInitialUrl() {
        if (this.hasInitialUrl()) {
            val validInitialUrl = requireNotNull(initialUrl)

            if (UrlChecker.isSameSiteUrl(validInitialUrl)) {
                if (TargetUtils.isValidUrl(validInitialUrl)) {
                    val urlWithShopId = appendShopId(validInitialUrl)
                    // The stored value now includes shopId, so later reads of initialUrl see the
                    // URL that was actually loaded.
                    initialUrl = urlWithShopId
                    loadUrlWithAppLayout(urlWithShopId)
                } else {
                    Log.e("ShopApp", "WebViewWithControlsFragment ---> loadUrl/ INVALID URL")
                }
            } else if (validInitialUrl.startsWith("http://line")) {
                val activity = activity
                if (activity != null) {
                    AddLineFriend(validInitialUrl).launch(activity)
                    // The activity finishes right after the launch, so this fragment never shows a
                    // page for such URLs.
                    activity.finish()
                }
            } else if (customTabEnabled && shouldLaunchCustomTab) {
                customTabLaunched = true
                customTabsIntent.launchUrl(requireContext(), Uri.parse(validInitialUrl))
            } else if (TargetUtils.isValidUrl(validInitialUrl)) {
                loadUrlWithAppLayout(validInitialUrl)
            } else {
                Log.e("ShopApp", "WebViewWithControlsFragment ---> loadUrl/ INVALID URL")
            }
        } else {
            val html = htmlContent
            if (html != null) {
                val currentWebView = webView
                if (currentWebView != null) {
                    currentWebView.injectHtmlFont(requireContext(), html, "text/html", "UTF-8")
                }
            }
        }
    }

    /**
     * Prepends a fixed viewport tag to htmlContent. It only takes effect if called before
     * loadInitialUrl runs in the first onResume.
     */
    fun injectViewportMeta() {
        val metaTag = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1," +
            "user-scalable=no,maximum-scale=1.0\">\n"
        htmlContent = metaTag + htmlContent
    }

    /**
     * App-domain URLs get the app layout added, and external links are switched to https. If the
     * result is still not https and the browser setting says so, the original url opens in an
     * external browser and the activity finishes. Otherwise the WebView loads it.
     */
    fun loadUrlWithAppLayout(url: String) {
        val routerUrl = if (WebViewUrlHelper.isAppDomain(url)) {
            WebViewUrlHelper.appendAppLayout(url)
        } else {
            url
        }

        logToClearTextProxyLogger(url, emptyList())
        val https = if (WebViewUrlHelper.isExternalLink(routerUrl)) {
            toHttpsScheme(routerUrl)
        } else {
            routerUrl
        }
        if (!WebViewUrlHelper.isHttps(https) && NyConfigV2.getBrowserSetting().shouldOpenNonHttpsInBrowser()) {
            NyRouteDestinations.externalBrowser(url, Intent.FLAG_ACTIVITY_NEW_TASK, action = Intent.ACTION_VIEW)
                .navigate(activity)
            finishActivity()
        } else {
            webView?.loadUrl(https)
        }
    }

    /**
     * Records the touch position on the [WebView] and registers a layout listener that shifts the
     * view when the keyboard is shown.
     *
     * @param keyboardSmartOffset The offset in dp to shift the view up by after keyboard is
     * brought up.
     */
    fun setupTouchListener(keyboardSmartOffset: Float) {
        // Does nothing while detached. The touch handler returns false, so the WebView still
        // receives every touch.
        activeWebView?.apply {
            isFocusable = true
            setOnTouchListener { _, event ->
                touchY = event.rawY
                false
            }
        }

        // Only builds the listener. It starts receiving layout passes at the next onResume.
        keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            view?.let {
                scheduleKeyboardOffset(it, keyboardSmartOffset)
            }
        }
    }

    /**
     * Posting lets the measurement run after layout. A height gap above 50 dp means the keyboard
     * is open. For a 2000 px view with a 1200 px visible frame, a touch at Y 1500 scrolls the page
     * by 300 px and lifts the view by the offset. A touch at 1000 changes nothing. The translation
     * resets once the keyboard closes.
     */
    private fun scheduleKeyboardOffset(pollingView: View, keyboardSmartOffset: Float) {
        pollingView.post {
            val rect = Rect()
            pollingView.getWindowVisibleDisplayFrame(rect)
            val heightDiff = pollingView.height - rect.height()
            val keyboardHeight: Int = UnitConverter.dpToPx(50f, pollingView.resources.displayMetrics)
            val keyboardOffset = -UnitConverter.dpToPx(
                keyboardSmartOffset,
                pollingView.resources.displayMetrics
            ).toFloat()
            val wvYOffset = (touchY - rect.height()).toInt()
            if (heightDiff > keyboardHeight) {
                if (touchY > rect.height()) {
                    activeWebView?.scrollBy(0, wvYOffset)
                    pollingView.translationY = keyboardOffset
                }
            } else {
                pollingView.translationY = 0f
            }
        }
    }

    fun finishActivity() {
        activity?.finish()
    }

    /**
     * Runs on the UI thread, so it can be called from any thread. It does nothing when the
     * fragment has no activity.
     */
    fun showProgressBar() {
        activity?.runOnUiThread {
            progressBar.visibility = View.VISIBLE
        }
    }

    fun appendShopId(url: String): String {
        val uri = Uri.parse(url)

        for (key in uri.queryParameterNames) {
            if (key.equals("shopId", ignoreCase = true)) {
                return url
            }
        }

        val newUri = uri.buildUpon().appendQueryParameter(
            "shopId",
            NyConfigV2.getShopId().toString()
        ).build()

        var result = url

        try {
            result = URL(newUri.toString()).toString()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        return result
    }

    fun hideProgressBar() {
        activity?.runOnUiThread {
            progressBar.visibility = View.GONE
        }
    }

    private fun toHttpsScheme(url: String): String = Uri.parse(url).buildUpon().scheme("https").build().toString()

    /**
     * WebView has been attached to the fragment.
     */
    open fun onWebViewAttached(webView: WebView?) {
        // Called at the end of onCreateView, possibly with null. Overrides that skip super also
        // skip ViewUtil.configureWebView.
        ViewUtil.configureWebView(webView)
    }

    @VisibleForTesting
    fun goBackInWebView() {
        webView?.goBack()
    }

    /**
     * Returns true when the back press was used for WebView history, and false to let the host
     * handle it.
     */
    override fun handleBackPressed(): Boolean {
        return if (canWebViewGoBack()) {
            goBackInWebView()
            true
        } else {
            false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores firstLoad so that a recreated fragment does not reload the initial content
            // over its restored WebView state.
            firstLoad = savedInstanceState.getBoolean(KEY_FIRST_LOAD)
        }
    }

    /**
     * Sets an isDisplayHeader=false cookie for both the web and API servers before any page loads.
     * It then sets up screenshot detection and reads the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        val serverRootUrl = TorlaNixWSConfig.getServerRootUrl()
        val nyConfigV2 = NyConfigV2
        CookieHelper.setWebViewCookie(
            serverRootUrl,
            "isDisplayHeader",
            "false",
            nyConfigV2.getWebDomain(),
            "/"
        )
        CookieHelper.setWebViewCookie(
            TorlaNixWSConfig.getApiServerUrl(),
            "isDisplayHeader",
            "false",
            nyConfigV2.getApiDomain(),
            "/"
        )

        if (nyConfigV2.isScreenshotDetectionEnabled()) {
            // The alert is shown only when the current URL passes isInAppUrl.
            // screenshotAlertBehavior is created later, in onCreateView.
            screenshotDetector =
                ScreenshotDetector(requireActivity(), object : DetectListener {
                    override fun onDetected() {
                        if (isInAppUrl()) {
                            screenshotAlertBehavior?.show()
                        }
                    }
                })
        }

        val bundle = this.arguments
        // Each key is read only when present, so a missing key keeps the field's default.
        if (bundle != null) {
            if (bundle.containsKey("com.torlanix.extra.html")) {
                htmlContent = bundle.getString("com.torlanix.extra.html")
            }
            if (bundle.containsKey("com.torlanix.extra.url")) {
                initialUrl = bundle.getString("com.torlanix.extra.url")
                if (initialUrl != null && activity?.packageName != null) {
                    NyCrashlytics.getInstance().logWebViewUrl(initialUrl!!, requireActivity().packageName)
                }
            }
            if (bundle.containsKey("com.torlanix.extra.loadHomeBtn")) {
                showHomeButton = bundle.getBoolean("com.torlanix.extra.loadHomeBtn")
            }
            if (bundle.containsKey("com.torlanix.extra.ismodifytitle")) {
                modifyTitle = bundle.getBoolean("com.torlanix.extra.ismodifytitle")
            }
        }
    }

    /**
     * Inflates the layout and sets up the [WebView], then calls [onWebViewAttached].
     */
    @SuppressLint("SetJavaScriptEnabled", "HandlerLeak")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.webview_with_control, container, false)

        if (NyConfigV2.isScreenshotDetectionEnabled()) {
            val screenshotAlertLayout = v.findViewById<ViewGroup>(R.id.layout_screenshot_alert)
            screenshotAlertBehavior = ScreenshotDetectionAlert(screenshotAlertLayout)
        }

        frameLayout = v.findViewById(R.id.framelayout)
        progressBar = v.findViewById(R.id.progressbar)
        blurImageView = v.findViewById(R.id.webview_blur_iv)
        webView = v.findViewById(R.id.webview_wv)
        // Marked attached before onWebViewAttached runs, so activeWebView is already usable there.
        webViewAttached = true
        val webView = this.webView
        if (webView != null) {
            webView.requestFocus(View.FOCUS_DOWN)
            // JavaScript object names are case-sensitive, so "Android" and "android" are two
            // distinct objects on the page.
            webView.addJavascriptInterface(WebAppInterface(webView), "Android")
            webView.addJavascriptInterface(jsInterface, "android")
            webView.webViewClient = createWebViewClient()
            webView.webChromeClient = MyWebChromeClient()
            webView.settings.apply {
                // The custom agent is derived from the WebView's default user agent string.
                userAgentString = NyWebUserAgent(webView.context).getUserAgent(userAgentString)
                setSupportZoom(false)
                builtInZoomControls = false
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                javaScriptCanOpenWindowsAutomatically = true
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            // Downloads are filtered through the stored block list. One callback shows a download
            // hint toast, and the other records a throwable in crash reporting.
            webView.setDownloadListener(
                NyDownloadListener(
                    webView.context,
                    DownloadUrlBlockListPrefs(webView.context).getBlockList(),
                    {
                        Toast.makeText(
                            webView.context,
                            getString(R.string.webview_downloading_hint),
                            Toast.LENGTH_SHORT
                        ).show()
                    },
                    { throwable ->
                        NyCrashlytics.getInstance().recordException(throwable)
                    }
                )
            )
        }
        onWebViewAttached(webView)
        return v
    }

    /**
     * Destroys the WebView, which was kept past onDestroyView, and answers any pending chooser
     * with null before the fragment goes away.
     */
    override fun onDestroy() {
        webView?.apply {
            settings.builtInZoomControls = true
            removeAllViews()
            destroy()
        }

        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = null
        pendingPhotoUri = null

        super.onDestroy()
    }

    override fun onDestroyView() {
        // Keeps the WebView reference for onDestroy but hides it from activeWebView and the
        // JavaScript controller.
        webViewAttached = false
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
        keyboardLayoutListener?.let { listener ->
            view?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
    }

    /**
     * The censor check runs on every resume. The initial load happens only on the first uncensored
     * resume, because firstLoad stays true while the content is blurred.
     */
    override fun onResume() {
        webView?.onResume()
        super.onResume()
        if (CensorHelper.getInstance().isCensored()) {
            showBlurImage()
        } else {
            showWebView()
            if (firstLoad) {
                firstLoad = false
                loadInitialUrl()
            }
        }

        // Added here and removed in onPause, so keyboard offsets are tracked only while the
        // fragment is resumed.
        keyboardLayoutListener?.let { listener ->
            view?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
        }
    }

    /**
     * Saves the WebView history together with firstLoad, which together let a recreated fragment
     * resume without reloading.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
        outState.putBoolean(KEY_FIRST_LOAD, firstLoad)
    }

    override fun onStart() {
        super.onStart()
        screenshotDetector?.start()
        partialServices.forEach(PartialImplementService::onStart)
    }

    /**
     * Ends any fullscreen view through its callback, and stops detection and the third-party
     * services that onStart started.
     */
    override fun onStop() {
        super.onStop()
        dismissScreenshotAlert()
        screenshotDetector?.stop()
        if (customView != null) {
            customViewCallback?.onCustomViewHidden()
            customView = null
        }

        partialServices.forEach(PartialImplementService::onStop)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores the history saved in onSaveInstanceState. The restored firstLoad flag keeps
            // onResume from loading over it.
            webView?.restoreState(savedInstanceState)
        }
    }

    override fun refresh() {
        webView?.reload()
    }

    fun registerJsiEventReceiver(receiver: JsiEventReceiver<*>) {
        jsInterface.registerReceiver(receiver)
    }

    /**
     * Dismisses the alert only if it is showing. It does nothing when detection is disabled and no
     * alert behavior exists.
     */
    private fun dismissScreenshotAlert() {
        screenshotAlertBehavior?.run {
            if (isShowing()) {
                dismiss()
            }
        }
    }

    companion object {
        /**
         * Bundle key used for firstLoad in onSaveInstanceState and onActivityCreated.
         */
        private const val KEY_FIRST_LOAD = "com.torlanix.saveinstance.isfirstload"
    }
}
