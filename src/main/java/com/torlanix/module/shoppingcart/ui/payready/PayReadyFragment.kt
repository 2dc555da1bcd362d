/*
 * Hosts the checkout web page in a WebView and turns its page loads and JavaScript calls into cart
 * analytics and purchase logging. Lifecycle callbacks inject dependencies, reset the ad tracking
 * cookie and load the cart snapshot before the page runs. After that, the page drives everything:
 * onUrlLoaded reacts to checkout and "/Pay/Finish" URLs, and the "android" bridge receives payment
 * clicks and purchase events. isPrefsFlagSet picks one purchase tracking path: sendTracking when
 * it is set, or the finish-URL cookie and sendPurchaseEvent paths when it is not. Each path skips
 * transaction ids it has already stored, so a purchase is not reported twice.
 */
package com.torlanix.module.shoppingcart.ui.payready

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.torlanix.adtracking.AdTrackingHelper
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.agatha.AgathaGaPurchasePattern
import com.torlanix.base.agatha.AppProxyLogger
import com.torlanix.base.config.ShoppingCartWebViewPrefs
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartDataManager
import com.torlanix.base.repo.sharedprefs.PromoCodePrefs
import com.torlanix.base.utils.UrlChecker
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.core.web.cookie.CookieHelper
import com.torlanix.core.web.core.receiver.JsiEventPayload
import com.torlanix.core.web.jsievent.track.EcommercePurchaseEvent
import com.torlanix.module.base.R
import com.torlanix.module.shoppingcart.dragger.ComponentProvider
import com.torlanix.module.shoppingcart.service.OnShoppingCartErrorListener
import com.torlanix.web.WebViewWithControlsFragment
import com.torlanix.web.jsInterface.PaymentJsInterface

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException

abstract class PayReadyFragment : WebViewWithControlsFragment(), PaymentJsInterface {
    /**
     * Cart snapshot taken in onCreate and read again in onActivityCreated; purchase tracking needs
     * it and skips all work while it is null.
     */
    internal var shoppingCartV4: ShoppingCartV4? = null
    /**
     * Step tab header, set in onCreateView; onUrlLoaded must not run before that.
     */
    lateinit var topView: View

    /**
     * Stays null unless the host activity implements the listener.
     */
    internal var shoppingCartErrorListener: OnShoppingCartErrorListener? = null

    val shoppingCartWebViewPrefs: ShoppingCartWebViewPrefs by lazy { ShoppingCartWebViewPrefs(requireContext()) }

    // When set, purchases are tracked through sendTracking instead of the page URL and sendPurchaseEvent paths.
    val isPrefsFlagSet: Boolean by lazy { shoppingCartWebViewPrefs.isWebTrackingEnabled() }

    @Inject
    lateinit var shoppingCartDataManager: IShoppingCartDataManager

    /**
     * Called through onClickPaymentButton on the WebView's JavaScript bridge thread rather than
     * the main thread, so implementations must switch threads before touching views.
     */
    @Throws(JSONException::class)
    abstract fun startPayment(payProcessDataStr: String, paymentType: String)

    abstract fun getCheckoutUrl(): String

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is OnShoppingCartErrorListener) {
            shoppingCartErrorListener = activity as OnShoppingCartErrorListener
        }
        // Reads the cart again so the analytics below see what the manager holds after creation.
        shoppingCartV4 = shoppingCartDataManager.getShoppingCart()
        if (shoppingCartV4 != null) {
            AnalyticsManager.getInstance().trackCheckoutStep(3,
                    getString(R.string.fa_payment_shipment))

            // One unique step id is shared by the track and log calls, so both records of the pay
            // type can be matched.
            shoppingCartV4?.shoppingCartData?.selectedCheckoutPayTypeGroup?.statisticsTypeDef?.let { itPayType ->
                val step = IdManager.getUniqueId()

                AnalyticsManager.getInstance().trackPayType(activity, itPayType, step)
                AnalyticsManager.getInstance().logPayType(itPayType, step)
            }

            shoppingCartV4?.shoppingCartData?.selectedCheckoutShippingTypeGroup?.shippingProfileTypeDef?.let { itPayType ->
                AnalyticsManager.getInstance().trackShippingType(itPayType)
            }
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so shoppingCartDataManager is ready for onCreate.
        ComponentProvider.getComponent().inject(this)
        super.onAttach(context)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    override fun onClickPaymentButton(payProcessDataStr: String, paymentType: String) {
        startPayment(payProcessDataStr, paymentType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Cookies are reset before super.onCreate builds the WebView, so the first page request
        // carries the fresh ad tracking cookie.
        reinitCookieIfNeeded()
        shoppingCartV4 = shoppingCartDataManager.getShoppingCart()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent; the method returns this layout, and the superclass's web view
        // is nested inside it.
        val linearLayout = inflater.inflate(com.torlanix.module.shoppingcart.R.layout.shoppingcart_write_info, null)
        val root: LinearLayout = linearLayout.findViewById(com.torlanix.module.shoppingcart.R.id.shoppingcart_write_info_root)
        topView = root.findViewById(com.torlanix.module.shoppingcart.R.id.cl_shoppingcart_step_tab)
        val tvProgressTitle = root.findViewById<View>(com.torlanix.module.shoppingcart.R.id.tv_shoppingcart_step3) as TextView
        val tvProgressBar = root.findViewById<View>(com.torlanix.module.shoppingcart.R.id.view_shoppingcart_step3_progress)
        // Highlights step 3 of the progress header in the theme colour.
        if (this.context != null) {
            tvProgressTitle.setTextColor(CmsColor.getInstance().getThemeColor())
            tvProgressBar.setBackgroundColor(CmsColor.getInstance().getThemeColor())
        }

        // add child fragment view to root view
        root.addView(super.onCreateView(inflater, container, savedInstanceState))

        // The page calls the @JavascriptInterface methods of this class through the name
        // "android".
        activeWebView?.addJavascriptInterface(this, "android")

        return linearLayout
    }


    /**
     * Reinits the ad track cookie unless the arguments turn it off.
     */
    @VisibleForTesting
    fun reinitCookieIfNeeded() {
        // The default is true both when arguments are absent and when the key is missing, so only
        // an explicit false skips the reset.
        val initCookie: Boolean = arguments?.getBoolean("reinit.cookie.with.adtrack.id", true)
                ?: true
        if (initCookie) {
            initAdTrackCookie()
        }
    }

    /**
     * Per-instance guards that keep repeat loads of the same URL from tracking twice; they are not
     * saved with instance state.
     */
    private var payFinishHandled = false
    private var payTracked = false
    private var payFinishTracked = false

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun onUrlLoaded(url: String) {
        // The step tab shows only on the checkout URL, and only when web tracking is off.
        if (UrlChecker.isMatch(url, getCheckoutUrl()) && !isPrefsFlagSet) {
            topView.visibility = View.VISIBLE
            showProgressBar()
        } else {
            topView.visibility = View.GONE
        }

        // The checkout screen is tracked on every load, but the pay page load is tracked only once
        // per fragment instance.
        if (UrlChecker.isMatch(url, getCheckoutUrl())) {
            AnalyticsManager.getInstance().trackScreen(getString(R.string.ga_fillin_shoppingcart_data))
            if (!payTracked) {
                payTracked = true
                AnalyticsManager.getInstance().trackPageLoad(getString(R.string.fa_pay), null, null)
            }
        } else if (UrlChecker.isMatch(url, "/Pay/Finish")) {
            // The finish handling below runs only once.
            ShoppingCartCountHelper.refreshCount(null)
            if (!payFinishHandled) {
                // The guard is set before the early return below, so with web tracking on, only
                // the promo code clearing happens.
                payFinishHandled = true
                val context = requireContext()
                PromoCodePrefs(context).clear()

                if (isPrefsFlagSet) return

                val shoppingCartV4 = shoppingCartV4
                if (shoppingCartV4 != null) {
                    AnalyticsManager.getInstance().trackScreen(getString(R.string.ga_shoppingcart_pay_finish))
                    if (!payFinishTracked) {
                        payFinishTracked = true
                        AnalyticsManager.getInstance().trackPageLoad(getString(R.string.fa_pay_finish), null, null)
                    }
                    val cookies = CookieHelper.getWebViewCookieMap(url)
                    val shoppings = PayReadySharedPrefs(requireContext())
                    // The order code cookie on the finish page is the transaction id. It is
                    // compared with the id stored in PayReadySharedPrefs, which sendPurchaseEvent
                    // also uses, so the first path to report a transaction makes the other path
                    // skip it. For example, if the cookie holds the id already stored, nothing is
                    // tracked.
                    if (cookies.containsKey("TradesOrderCode")) {
                        val transactionID = cookies["TradesOrderCode"]
                        if (transactionID != null && shoppings.getTransactionId() != transactionID) {
                            val step = IdManager.getUniqueId()
                            AnalyticsManager.getInstance().trackPurchaseFromCart(context, shoppingCartV4, transactionID, step)
                            shoppings.setTransactionId(transactionID)

                            AppProxyLogger.getInstance(context).logPurchase(transactionID, AgathaGaPurchasePattern.TradesOrderCodeCookie.value)
                        }
                    }
                }
            }
        }
    }

    @JavascriptInterface
    override fun sendPurchaseEvent(transactionId: String) {
        if (isPrefsFlagSet) return

        val shoppings = PayReadySharedPrefs(requireContext())
        // The start of the bridge call is logged before any deduplication, so each call leaves a
        // record even when no purchase is tracked.
        AppProxyLogger.getInstance(requireContext()).logPurchase(transactionId, AgathaGaPurchasePattern.JsInterfaceStart.value)
        // Bridge calls arrive off the main thread; the coroutine moves the WebView URL check and
        // the tracking onto the main thread.
        lifecycleScope.launch(Dispatchers.Main) {
            // A purchase is tracked only while the WebView is on the finish page and the id
            // differs from the stored one.
            if (shoppings.getTransactionId() != transactionId && UrlChecker.isMatch(activeWebView?.url, "/Pay/Finish")) {
                val shoppingCartV4 = shoppingCartV4
                if (shoppingCartV4 != null) {
                    val step = IdManager.getUniqueId()
                    AnalyticsManager.getInstance().trackPurchaseFromCart(requireContext(), shoppingCartV4, transactionId, step)
                    shoppings.setTransactionId(transactionId)

                    AppProxyLogger.getInstance(requireContext()).logPurchase(transactionId, AgathaGaPurchasePattern.JsInterface.value)
                }
            }
        }
    }

    @JavascriptInterface
    fun sendTracking(json: String?) {
        // Runs only when web tracking is on, so it never overlaps the cookie and sendPurchaseEvent
        // paths.
        if (!isPrefsFlagSet) return

        val gson = Gson()
        // Null, blank or malformed JSON falls back to a payload whose event type cannot equal
        // "EcommercePurchase", so such input is ignored without an exception.
        val eventPayload: JsiEventPayload = if (json != null && !json.isBlank()) {
            try {
                gson.fromJson(json, JsiEventPayload::class.java)
            } catch (e: JsonSyntaxException) {
                null
            } ?: JsiEventPayload("", null, null)
        } else {
            JsiEventPayload("", null, null)
        }
        if (eventPayload.eventType == "EcommercePurchase") {
            var ecommercePurchaseEvent: EcommercePurchaseEvent? = null
            try {
                // A payload body that cannot be parsed leaves the event null, and nothing is
                // tracked.
                ecommercePurchaseEvent = gson.fromJson(eventPayload.data, EcommercePurchaseEvent::class.java)
            } catch (ignored: JsonSyntaxException) {
            }

            // Deduplication here uses ShoppingCartWebViewPrefs, which is a separate store from
            // PayReadySharedPrefs, and it ignores letter case. For example, ids "AB1" and "ab1"
            // count as the same purchase.
            if (ecommercePurchaseEvent != null &&
                    !shoppingCartWebViewPrefs.getLastTransactionId().equals(ecommercePurchaseEvent.transactionId, ignoreCase = true)) {

                // A missing transaction id is stored as an empty string before tracking.
                shoppingCartWebViewPrefs.setLastTransactionId(ecommercePurchaseEvent.transactionId ?: "")
                AnalyticsManager.getInstance().trackEcommercePurchase(requireContext(),
                        ecommercePurchaseEvent)
            }
        }
    }

    @VisibleForTesting
    fun initAdTrackCookie() {
        val adtrackingHlper = AdTrackingHelper(activity)

        // The WebView cookies are reset first, and then exactly one "trace-fr" cookie is set on
        // the server root for the configured domain and path "/".
        CookieHelper.reInitWebViewCookie()
        if (adtrackingHlper.hasAdTrackId()) {
            // A stored ad track id is reused only within 24 hours. An older or missing id is
            // replaced by "direct" in both the helper's storage and the cookie, so later checks
            // see "direct" as well.
            if (adtrackingHlper.isNotOver24Hour) {
                CookieHelper.setWebViewCookie(TorlaNixWSConfig.getServerRootUrl(),
                        "trace-fr",
                        adtrackingHlper.getAdTrackId(),
                        NyConfigV2.getCookieDomain(), "/")
            } else {
                adtrackingHlper.putAdTrackId("direct")
                CookieHelper.setWebViewCookie(TorlaNixWSConfig.getServerRootUrl(),
                        "trace-fr",
                        "direct",
                        NyConfigV2.getCookieDomain(), "/")
            }
        } else {
            adtrackingHlper.putAdTrackId("direct")
            CookieHelper.setWebViewCookie(TorlaNixWSConfig.getServerRootUrl(),
                    "trace-fr",
                    "direct",
                    NyConfigV2.getCookieDomain(), "/")
        }

    }

    companion object
}
