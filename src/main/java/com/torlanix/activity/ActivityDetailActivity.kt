/*
 * Shows one promotional activity page inside a WebView. The activity id comes from the launch
 * intent, and onResume asks the web API for the detail until one is stored. A success return code
 * loads the activity's URL and title, while a closed activity shows a dialog that finishes the
 * screen. The inner WebViewClient sends tapped links to a login or default flow strategy. The
 * options menu refreshes the page or shares it through a dynamic short link, and the
 * AddShoppingCartContract.View callbacks open SKU dialogs, bundle pages or the cart, record
 * analytics and toggle the progress bar.
 */
package com.torlanix.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.torlanix.R
import com.torlanix.ViewUtil
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.cpdl.AnalyticsInfo
import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.cpdl.DynamicLinkUtils
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.menu.menuhelper.WebViewMenuClickedListener
import com.torlanix.base.menu.menuhelper.WebViewMenuHelper
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.router.ShoppingCartNavigator
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.bindView
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.dialog.LoadingDialogFragment
import com.torlanix.base.views.dialog.showMessageDialog
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.model.activity.ActivityDetail
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.data.PromotionInfo
import com.torlanix.product.data.SpecChartData
import com.torlanix.product.sku.ProductSKUDialogFragment
import com.torlanix.product.sku.repo.SkuConfirmBehavior
import com.torlanix.routeargs.argsgen.toSalePageBundleWeb
import com.torlanix.share.NyShare
import com.torlanix.share.ShareableV2
import com.torlanix.theme.AppCompatTintUtil
import com.torlanix.ui.AddShoppingCartMode
import com.torlanix.ui.addshoppingcart.AddShoppingCartContract
import com.torlanix.utils.Utils
import com.torlanix.web.OverrideUrlLoading
import com.torlanix.web.WebViewUrlHelper
import com.torlanix.web.WebViewWithControlsFragment
import com.torlanix.web.webStrategy.WebFlowHelper

import kotlinx.coroutines.launch

/**
 * The loading dialog comes in as a constructor parameter with a default instance; this one
 * instance is shown and dismissed around every share-link request.
 */
class ActivityDetailActivity(
    val mLoadingDialogFragment: LoadingDialogFragment = LoadingDialogFragment()
) : NyBaseDrawerActivity(), AddShoppingCartContract.View {

    val webView: WebView by bindView(R.id.webview_wv)
    val blurImageView: ImageView by bindView(R.id.activity_page_blur_iv)
    private val progressBar: ProgressBar by bindView(R.id.activity_detail_progressbar)

    /**
     * Null when the intent carries no extras, which keeps onResume from calling the API; if extras
     * exist without the key, Bundle.getInt yields 0 and that id is requested.
     */
    private var activityId: Int? = null
    /**
     * Stays null until a fetch stores a response body, so onResume refetches on each resume until
     * then, and share analytics read null ids before it loads.
     */
    private var activityDetail: ActivityDetail? = null

    /**
     * Handles the WebView's page events: it logs link navigation, hands tapped URLs to a flow
     * strategy and resolves SSL errors from configuration.
     */
    inner class MyWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        }

        /**
         * Each finished URL is passed to markForgetPwdPage on a new ForgetPWDHandler instance
         * after the cookies for that URL are read.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            StringBuilder().apply {
                append("onPageFinished ---> MyWebViewClient/ execute() ")
                append("url: ")
                append(url)
            }

            val cookieManager = CookieManager.getInstance()
            val cookies = cookieManager.getCookie(url)

            StringBuilder().apply {
                append("All the cookies in a string:")
                append(cookies)
            }

            WebViewWithControlsFragment.ForgetPWDHandler().markForgetPwdPage(url)
        }

        /**
         * Every URL is logged to Crashlytics under this screen's label, then handled by a
         * strategy: login-page URLs go to the login strategy and all others to the default flow
         * for this activity.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            NyCrashlytics.getInstance().logWebViewUrl(
                url,
                getString(R.string.crashlytics_handle_message_activity_detail)
            )
            var openUrlFlow: OverrideUrlLoading
            val webFlowHelper = WebFlowHelper()
            openUrlFlow = if (WebViewUrlHelper.isLoginPageUrl(url)) {
                webFlowHelper.getLoginStrategy()
            } else {
                webFlowHelper.getDefaultFlow(this@ActivityDetailActivity)!!
            }
            // Returning true tells the WebView the strategy took over and it must not load the URL
            // itself; if handleUrl throws, the message is logged and false lets the WebView load
            // the URL normally.
            try {
                openUrlFlow.handleUrl(this@ActivityDetailActivity, null, view, url)
                return true
            } catch (e: Exception) {
                Utils.log(e.message)
            }
            return false
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {

            // The choice is read from NyConfigV2 on each error: proceed continues loading the
            // resource and cancel aborts it.
            if (NyConfigV2.isSslErrorIgnored()) {
                handler.proceed()
            } else {
                handler.cancel()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_with_activity)
        // JavaScript, DOM storage and pinch zoom are enabled with the on-screen zoom buttons
        // hidden, and mixed content runs in compatibility mode, before the shared ViewUtil
        // configuration is applied on top.
        webView.settings.run {
            @SuppressLint("SetJavaScriptEnabled")
            javaScriptEnabled = true
            builtInZoomControls = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            setSupportZoom(true)
            displayZoomControls = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        ViewUtil.configureWebView(webView)
        // The client is attached here, before the first loadUrl in onResume's coroutine, so that
        // first page already goes through MyWebViewClient.
        webView.webViewClient = MyWebViewClient()
        webView.webChromeClient = WebChromeClient()

        val toolbar = findViewById<Toolbar>(R.id.activity_page_toolbar)
        setSupportActionBar(toolbar)
        setToolbarTitle(getString(com.torlanix.module.base.R.string.app_name))
        // The cancel icon is tinted with the CMS navigation icon colour, passed for both tint
        // arguments.
        toolbar.navigationIcon = AppCompatTintUtil.tintDrawable(
            resources.getDrawable(R.drawable.btn_navi_cancel, theme),
            CmsColor.getInstance().getNavigationIconColor(),
            CmsColor.getInstance().getNavigationIconColor()
        )
        // A tap first offers back handling to the fragment in content_frame when it is a
        // BackPressedHandler; the activity navigates back only if that fragment returns false or
        // is not a handler.
        toolbar.setNavigationOnClickListener { view ->
            val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
            if (fragment is BackPressedHandler) {
                if (!fragment.handleBackPressed()) {
                    onBackPressedDispatcher.onBackPressed()
                }
            } else {
                onBackPressedDispatcher.onBackPressed()
            }
        }
        // The id is read at the end of onCreate so it is set before the first onResume decides
        // whether to fetch.
        readActivityIdFromIntent()
    }

    /**
     * Builds the toolbar menu through WebViewMenuHelper with refresh and share callbacks and
     * returns true so the menu is displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        WebViewMenuHelper(
            this,
            menu,
            object : WebViewMenuClickedListener {
                override fun onRefreshIconClicked() {
                    webView.reload()
                }

                // Both analytics events carry the activity id from the loaded detail, which is
                // null if the share is tapped before the fetch stores a detail.
                override fun onShareIconClicked() {
                    val ga = AnalyticsManager.getInstance()
                    ga.trackCrashlyticsEventWithLabel(
                        getString(com.torlanix.module.base.R.string.ga_category_share_activity_detail),
                        getString(com.torlanix.module.base.R.string.ga_action_share),
                        activityDetail?.activityDataDetail?.activityId
                    )
                    ga.sendFaEvent(
                        getString(com.torlanix.module.base.R.string.fa_share_button),
                        null,
                        null,
                        getString(com.torlanix.module.base.R.string.fa_activity),
                        activityDetail?.activityDataDetail?.activityId,
                        null
                    )

                    val shareable = ShareableV2.ActivityShareable(
                        activityDetail?.activityDataDetail?.activityName,
                        activityDetail?.activityDataDetail?.activityId
                    )
                    // The dialog is shown before the coroutine starts; the finally block dismisses
                    // it whether link creation and sharing succeed or throw, with errors passed to
                    // ApiErrorHandler.
                    mLoadingDialogFragment.show(supportFragmentManager, "")

                    lifecycleScope.launch {
                        try {
                            val createdLink = shareable.createLink()
                            // The campaign name joins the activity label and id: if fa_activity
                            // resolves to "A" and the id is 57, it becomes "A[-57]".
                            val analyticsInfo = AnalyticsInfo(
                                getString(com.torlanix.module.base.R.string.fa_utm_app_sharing),
                                getString(com.torlanix.module.base.R.string.fa_utm_cpc),
                                "${getString(com.torlanix.module.base.R.string.fa_activity)}[-${activityDetail?.activityDataDetail?.activityId}]",
                                null,
                                null
                            )
                            // The raw link is wrapped with the analytics parameters into a dynamic
                            // link, and the short link, not the raw one, is what gets shared.
                            val shortLink = DynamicLinkUtils.createDynamicLink(
                                DynamicLinkParameters(createdLink, analyticsInfo)
                            )
                            NyShare
                                .Builder()
                                .setTitle(shareable.getTitle())
                                .setUrl(shortLink)
                                .build()
                                .share(this@ActivityDetailActivity)
                        } catch (e: Throwable) {
                            ApiErrorHandler.handle(e)
                        } finally {
                            mLoadingDialogFragment.dismiss()
                        }
                    }
                }
            }
        ).setMenuVisibility(
            true,
            true,
            false,
            false,
        )
        return true
    }

    /**
     * Checkout mode maps to the action "checkout" and any other mode to "addToCart"; the bundle
     * web page then opens with the bottom-enter animation while the current screen uses the none
     * animation.
     */
    override fun goToSalePageBundle(salePageId: String, salePageCode: String, mode: AddShoppingCartMode) {
        val action = if (mode.isCheckout()) {
            "checkout"
        } else {
            "addToCart"
        }

        NyRouteDestinations.toSalePageBundleWeb(
            SalePageBundleWebArgs(
                salePageId,
                salePageCode,
                action,
                "",
                null
            )
        ).withInfo {
            activity {
                overridePendingTransition(
                    com.torlanix.module.base.R.anim.enter_bottom,
                    com.torlanix.module.base.R.anim.none_anim
                )
            }
        }.navigate(this)
    }

    /**
     * The Emarsys session is cleared before the product is recorded with its price converted to
     * Double and a fixed quantity of 1.
     */
    override fun trackAddToCart(salePage: SalePageWrapper, mode: AddShoppingCartMode) {
        val ga = AnalyticsManager.getInstance()
        ga.clearEmarsysSession()
        ga.trackCrashlyticsProduct(
            salePage.price.toDouble(),
            salePage.salePageId,
            salePage.title,
            1
        )
    }

    /**
     * The argument is a string resource id; it is resolved and passed to showError, which also
     * hides the progress bar.
     */
    override fun showErrorToast(message: Int) {
        val text = getString(message)
        showError(text)
    }

    override fun showErrorDialog(message: String) {
        showMessageDialog(message)
    }

    /**
     * The result only hides the progress bar; its return code is not inspected here.
     */
    override fun onAddShoppingCartResult(result: ReturnCode) {
        progressBar.isGone = true
    }

    override fun showSkuDialog(
        salePage: SalePageWrapper,
        shoppingCartMode: AddShoppingCartMode,
        regularOrder: SalePageRegularOrder?,
        memberCollectionIds: List<String>,
        specChartData: SpecChartData?
    ) {
        // Checkout mode confirms as BuyNow and any other mode as AddToCart; after the dialog is
        // shown under the tag "TagSKU", the progress bar started by showProgressBar is hidden.
        val fragment = ProductSKUDialogFragment.newInstance(
            salePage,
            regularOrder,
            shoppingCartMode,
            if (shoppingCartMode.isCheckout()) SkuConfirmBehavior.BuyNow else SkuConfirmBehavior.AddToCart,
            null,
            specChartData,
            memberCollectionIds
        )
        fragment.show(supportFragmentManager, "TagSKU")
        progressBar.isGone = true
    }

    override fun onAddShoppingCartStart() {
    }

    override fun showPromotionInfo(promotionInfoList: List<PromotionInfo>) {
    }

    override fun goToShoppingCart() {
        ShoppingCartNavigator(this).open()
    }

    /**
     * The label is the sale page id as a string, and category and action come from the mode.
     */
    override fun trackAddShoppingCartEvent(mode: AddShoppingCartMode, salePageId: Int) {
        AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(
            mode.getGaCategory(this),
            mode.getGaAction(this),
            salePageId.toString()
        )
    }

    override fun onAddShoppingCartFinish() {
        // Do nothing
    }

    override fun showProgressBar() {
        progressBar.isVisible = true
    }

    /**
     * All three arguments are string resource ids resolved before tracking.
     */
    override fun sendGaEvent(category: Int, action: Int, label: Int) {
        AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(
            getString(category),
            getString(action),
            getString(label)
        )
    }

    /**
     * Screen and page-load tracking run on each resume; with no activity id both ids are sent as
     * the string "null".
     */
    override fun onResume() {
        super.onResume()
        val ga: AnalyticsManager = AnalyticsManager.getInstance()
        ga.trackScreen(getString(com.torlanix.module.base.R.string.ga_activity_detail))
        ga.trackPageLoad(
            getString(com.torlanix.module.base.R.string.fa_activity),
            this.activityId.toString(),
            this.activityId.toString()
        )
        // The censor check runs on each resume, so exactly one of the blur image and the WebView
        // is visible.
        if (CensorHelper.getInstance().isNeedToBlur()) {
            this.showBlurImage()
        } else {
            this.showWebView()
        }
        // The fetch runs only while no detail is stored and an id is known; the id was checked
        // non-null before launch, which the !! inside the coroutine relies on.
        if (this.activityDetail == null && this.activityId != null) {
            lifecycleScope.launch {
                try {
                    val response = WebApiClient.getActivityDetail(
                        this@ActivityDetailActivity.activityId!!,
                        NyConfigV2.getShopId()
                    )

                    // An unsuccessful HTTP response shows the ApiServer error message built from
                    // codes "030" and "99" and logs the response message; activityDetail stays
                    // null, so the next resume retries.
                    if (!response.isSuccessful) {
                        this@ActivityDetailActivity.showError(
                            ErrorDisplayCodeUtil.getErrorMessage(
                                ErrorDisplayCodeUtil.Host.ApiServer,
                                "030",
                                "99"
                            )
                        )
                        Log.w(
                            this@ActivityDetailActivity.localClassName,
                            response.message()
                        )
                    } else {
                        // The body is stored whatever its return code, so a later resume does not
                        // refetch; a null body leaves the field null and another fetch follows on
                        // the next resume.
                        this@ActivityDetailActivity.activityDetail = response.body()
                        val activityDetail = this@ActivityDetailActivity.activityDetail
                        val returnCode = activityDetail?.returnCode
                        val api0001String = ReturnCodeType.API0001.toString()
                        // API0001 loads the activity URL and sets the title, API0003 reports the
                        // activity as closed, and any other code leaves the page unloaded.
                        if (returnCode == api0001String) {
                            activityDetail?.let { detail ->
                                this@ActivityDetailActivity.webView.loadUrl(detail.activityDataDetail.activityUrl)
                                this@ActivityDetailActivity.setToolbarTitle(detail.activityDataDetail.activityName)
                            }
                        } else if (returnCode == ReturnCodeType.API0003.toString()) {
                            val builder = AlertDialog.Builder(this@ActivityDetailActivity)
                            builder.setMessage(this@ActivityDetailActivity.getString(R.string.activity_activity_is_closed))
                            // Only the positive button finishes the screen; AlertDialog is
                            // cancelable by default, so dismissing it another way leaves the
                            // activity open.
                            builder.setPositiveButton(
                                this@ActivityDetailActivity.getString(R.string.ok)
                            ) { _, _ ->
                                this@ActivityDetailActivity.finish()
                            }
                            builder.create().show()
                        }
                    }
                } catch (e: Throwable) {
                    // Any throwable from the request, including network failures, goes to
                    // ApiErrorHandler; the progress bar and WebView are left as they were.
                    ApiErrorHandler.handle(e)
                }
            }
        }
    }

    fun readActivityIdFromIntent() {
        this.activityId = this.intent.extras?.getInt("activityId")
    }

    /**
     * Hides the blur image and shows the WebView, the counterpart of showBlurImage.
     */
    fun showWebView() {
        blurImageView.isGone = true
        webView.isVisible = true
    }

    fun showBlurImage() {
        blurImageView.isVisible = true
        webView.isGone = true
    }

    /**
     * Shows the message as a toast and hides the progress bar, so every error path that uses it
     * also ends the loading indicator.
     */
    fun showError(message: String) {
        ContextUtils.showToast(this, message)
        progressBar.isGone = true
    }

    companion object
}
