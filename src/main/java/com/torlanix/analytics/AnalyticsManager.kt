/*
 * Fans each app tracking event out to up to eight analytics and marketing trackers, plus
 * Crashlytics logging. initAnalytics fills the nullable tracker fields, and each track method then
 * calls every tracker that is not null, reshaping the arguments for it. A tracker that was never
 * created is skipped without error. The one piece of state shared across calls is lastViewType:
 * product views and non-dialog page transitions write it, and later screen and product events read
 * it as the previous screen. Helper methods flatten cart data into id lists, title lists and
 * quoted strings for facebookUtils, and many short methods near the end only forward to the core
 * track methods.
 */
package com.torlanix.analytics

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import com.torlanix.TorlaNixApp
import com.torlanix.base.provider.application.ApplicationProvider
import com.torlanix.base.utils.locale.LocaleUtils
import com.torlanix.base.utils.utm_extractor.UTMExtractor
import com.torlanix.category.OrderByEnum
import com.torlanix.category.SearchOrderByEnum
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import com.torlanix.core.analytics.data.FirebaseAnalyticsDataProvider
import com.torlanix.core.analytics.data.SmartLookDataProvider
import com.torlanix.core.analytics.facebook.FBAppEventUtils
import com.torlanix.core.analytics.firebase.FirebaseAnalyticsUtils
import com.torlanix.core.analytics.model.TrackingSearchPanelTagItem
import com.torlanix.core.analytics.model.TrackingViewItemListItem
import com.torlanix.core.analytics.torlanix.track.TorlaNixTrackV2
import com.torlanix.core.analytics.smartlook.SmartlookUtils
import com.torlanix.core.device.advertising.AdvertisingIdProvider
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.model.sdkinfo.TrackingTemplate
import com.torlanix.core.model.shoppingcart.v4.SalePageGroupList
import com.torlanix.core.model.shoppingcart.v4.SalePageList
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductTrackingInfo
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.core.model.web.jsievent.track.data.CancelOrderData
import com.torlanix.core.model.web.jsievent.track.data.RefundData
import com.torlanix.core.thirdparty.AdobeService
import com.torlanix.core.thirdparty.AppierService
import com.torlanix.core.thirdparty.emarsys.EmarsysService
import com.torlanix.core.thirdparty.insider.InsiderService
import com.torlanix.core.thirdparty.smartlook.SmartlookService
import com.torlanix.core.web.jsievent.track.BeginCheckOutEvent
import com.torlanix.core.web.jsievent.track.CheckoutProgressEvent
import com.torlanix.core.web.jsievent.track.EcommercePurchaseEvent
import com.torlanix.core.web.jsievent.track.SimpleTrackingSalePage
import com.torlanix.memberzone.v2.MemberZoneDataSaver
import com.torlanix.module.base.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Every call site reaches a tracker through ?., so calls made before initAnalytics, or for a
 * service that was never created, do nothing instead of failing. Get the shared instance from
 * getInstance rather than constructing one.
 */
class AnalyticsManager {
    private var facebookUtils: FBAppEventUtils? = null

    private var firebaseUtils: FirebaseAnalyticsUtils? = null

    private var smartlookUtils: SmartlookUtils? = null

    private var torlaNixTrack: TorlaNixTrackV2? = null

    private var appierUtils: AppierEventUtils? = null

    private var emarsysUtils: EmarsysEventUtils? = null

    private var insiderUtils: InsiderEventUtils? = null

    private var adobeMujiUtils: AdobeMujiEventUtils? = null

    /**
     * Only this class can change it. trackViewProductItem and non-dialog trackPageTransition calls
     * write it. trackViewProductItem, trackPageTransition (when from is null) and trackPageView
     * read it as the screen the user came from.
     */
    var lastViewType: String? = null
        private set

    /**
     * Must run before any tracking call. Until then every tracker field is null and all track
     * methods do nothing. Facebook, Firebase and TorlaNix are always created. The others are created
     * only when their service reports enabled, and stay null otherwise. Calling this again
     * replaces the existing instances.
     */
    fun initAnalytics(context: Context) {
        facebookUtils = FBAppEventUtils(context)
        // The anonymous provider runs its lookups each time the tracker calls it, so the member
        // id, current activity and login state are read at event time, not at initialisation.
        firebaseUtils = FirebaseAnalyticsUtils(
            context,
            object : FirebaseAnalyticsDataProvider {
                override fun getMemberId(): String {
                    return MemberStorage.getMemberId()
                }

                override fun getCurrentActivity(): Activity? {
                    return TorlaNixApp.getInstance().currentActivity
                }

                override fun isLoggedIn(): Boolean {
                    return LoginStatusHelper.isLoggedIn()
                }
            })
        if (SmartlookService.isEnabled()) {
            smartlookUtils = SmartlookUtils(
                object : SmartLookDataProvider {
                    override fun isLoggedIn(): Boolean {
                        return LoginStatusHelper.isLoggedIn()
                    }

                    // A new MemberZoneDataSaver is built on each call, and the result is null when
                    // no tier data is stored or its Data is null.
                    override fun getMemberCardLevel(): Int? {
                        return MemberZoneDataSaver().crmMemberTierData?.let {
                            it.Data?.MemberCardLevel
                        }
                    }
                },
            )
        }
        // This tracker receives the application context rather than the context passed in, along
        // with the shared advertising id provider.
        torlaNixTrack = TorlaNixTrackV2(context.applicationContext, AdvertisingIdProvider.instance)

        if (AppierService.isEnabled()) {
            appierUtils = AppierEventUtils()
        }

        if (EmarsysService.isEnabled()) {
            emarsysUtils = EmarsysEventUtils()
        }

        if (InsiderService.isEnabled()) {
            insiderUtils = InsiderEventUtils()
        }

        if (AdobeService.isEnabled()) {
            // Only the MUJI template assigns adobeMujiUtils. With any other template, this call
            // leaves the field as it was.
            when (AdobeService.getTrackingTemplate()) {
                TrackingTemplate.MUJI -> {
                    adobeMujiUtils = AdobeMujiEventUtils(context.applicationContext)
                }
                else -> { /* do nothing */ }
            }
        }
    }

    fun trackAddToCart(
        itemId: String?,
        itemName: String?,
        price: Double?,
        skuId: String?,
        skuName: String?,
        quantity: Long?,
        imageUrl: String?,
    ) {
        // Each localeCode read rebuilds the locale config, so every tracker call below re-derives
        // the currency code. facebookUtils, emarsysUtils and adobeMujiUtils get no add-to-cart
        // event.
        firebaseUtils?.trackAddToCart(itemId, itemName, price, localeCode, skuId, skuName, quantity)
        smartlookUtils?.trackAddToCart(
            itemId,
            itemName,
            price,
            localeCode,
            skuId,
            skuName,
            quantity,
        )
        torlaNixTrack?.trackAddToCart(
            itemId,
            itemName,
            price,
            localeCode,
            skuId,
            skuName,
            quantity,
        )
        // appierUtils takes the name before the id, gets null for its fourth argument, and is the
        // only tracker that gets imageUrl.
        appierUtils?.trackAddToCart(
            itemName,
            itemId,
            price,
            null,
            imageUrl,
        )
        // insiderUtils needs only the item id.
        insiderUtils?.trackAddToCart(itemId)
    }

    fun trackAddToWishList(
        itemId: String?,
        itemName: String?,
        price: Double?,
        categoryName: String?,
        imageUrl: String?,
    ) {
        // categoryName and imageUrl are used only by appierUtils, and insiderUtils gets no
        // wish-list event.
        firebaseUtils?.trackAddToWishList(itemId, itemName, price, localeCode)
        smartlookUtils?.trackAddToWishList(itemId, itemName, price, localeCode)
        torlaNixTrack?.trackAddToWishList(itemId, itemName, price, localeCode)
        appierUtils?.trackAddToWishList(itemName, itemId, price, categoryName, imageUrl)
    }

    fun trackAddToTrace(
        context: Context?,
        price: Double,
        productID: Int,
        productTitle: String?,
        category: String?,
        eventId: String,
    ) {
        // facebookUtils gets the price, product and currency. The same action is also logged to
        // Crashlytics under the caller's category, which may be null, with the action text taken
        // from a localized string resource.
        facebookUtils?.trackAddToTrace(context, price, productID, productTitle, localeCode, eventId)
        trackCrashlyticsEvent(
            category,
            TorlaNixApp.getAppContext().getString(R.string.ga_action_product_page_add_to_trace),
        )
    }

    /**
     * Computed on every read. It builds a NyLocaleConfig from the provider's app context, maps its
     * locale to a currency, and returns that currency's code. Every "currency" argument passed to
     * the trackers comes from here.
     */
    val localeCode: String
        get() = LocaleUtils.getCurrency(
            NyLocaleConfig(ApplicationProvider.getInstance().providerAppContext).locale,
        ).code

    /**
     * @param payment   payment name
     * @param shipping  shipping name
     * @param minValue  min price value
     * @param maxValue  max price value
     * @param itemCategory categoryName
     * @param currency currency code
     * @param search    search string
     */
    fun trackFilter(
        payment: String?,
        shipping: String?,
        minValue: Double?,
        maxValue: Double?,
        itemCategory: String?,
        currency: String?,
        search: String?,
    ) {
        // The caller's currency is passed through as given, not replaced by localeCode. Only
        // firebaseUtils, smartlookUtils and torlaNixTrack receive filters.
        firebaseUtils?.trackFilter(payment, shipping, minValue, maxValue, itemCategory, currency, search)
        smartlookUtils?.trackFilter(
            payment,
            shipping,
            minValue,
            maxValue,
            itemCategory,
            currency,
            search,
        )
        torlaNixTrack?.trackFilter(payment, shipping, minValue, maxValue, itemCategory, currency, search)
    }

    fun trackViewProductItem(
        itemName: String?,
        itemId: String?,
        price: Double,
        viewType: String?,
        categoryName: String?,
        categoryId: Int?,
        imageUrl: String?,
        hasStock: Boolean,
        eventId: String,
    ) {
        // lastViewType still holds the previous screen here, so these trackers get both where the
        // user came from and the current viewType. For example, after a transition to "home", a
        // product view with viewType "product" sends source "home", and lastViewType becomes
        // "product" at the end.
        firebaseUtils?.trackViewProductItem(itemName, itemId, localeCode, price, lastViewType, viewType)
        smartlookUtils?.trackViewProductItem(
            itemName,
            itemId,
            localeCode,
            price,
            lastViewType,
            viewType,
        )
        torlaNixTrack?.trackViewProductItem(
            itemName,
            itemId,
            localeCode,
            price,
            lastViewType,
            viewType,
            eventId,
        )
        appierUtils?.trackViewProductItem(itemName, itemId, price, categoryName, imageUrl)
        // emarsysUtils and adobeMujiUtils take a non-null id, so with a null itemId they are
        // skipped while the other trackers still run.
        itemId?.let { emarsysUtils?.trackViewItem(it) }
        // Only insiderUtils receives categoryId and the stock flag.
        insiderUtils?.trackViewProductItem(
            itemId,
            itemName,
            categoryId,
            categoryName,
            imageUrl,
            price,
            localeCode,
            hasStock,
        )
        itemId?.let { adobeMujiUtils?.trackViewProductItem(it) }
        // This must stay after every tracker call. Moving it up would make each tracker report the
        // current view type as its own previous one.
        lastViewType = viewType
    }

    /**
     * @param itemId        item id
     * @param itemName      item name
     * @param price         price
     * @param viewType      view type
     * @param categoryName  category name
     * @param imageUrl      image url
     */
    fun trackItemClick(
        itemId: String?,
        itemName: String?,
        price: Double?,
        viewType: String?,
        categoryName: String?,
        imageUrl: String?,
        eventId: String,
    ) {
        // Unlike a product view, a click leaves lastViewType unchanged. Only torlaNixTrack gets
        // the eventId.
        firebaseUtils?.trackItemClick(itemId, itemName, price, localeCode, viewType)
        smartlookUtils?.trackItemClick(itemId, itemName, price, localeCode, viewType)
        torlaNixTrack?.trackItemClick(itemId, itemName, price, localeCode, viewType, eventId)
        appierUtils?.trackItemClick(itemName, itemId, price, categoryName, imageUrl)
        // insiderUtils receives only the name and adobeMujiUtils only the id, and each is called
        // even when that value is null.
        insiderUtils?.trackItemClick(itemName)
        adobeMujiUtils?.trackItemClick(itemId)
    }

    /**
     * @param firstName first name
     */
    fun trackFirstName(firstName: String) {
        // The name, first name and last name setters reach appierUtils only, and do nothing when
        // Appier is disabled.
        appierUtils?.setFirstName(firstName)
    }

    /**
     * @param lastName last name
     */
    fun trackLastName(lastName: String) {
        appierUtils?.setLastName(lastName)
    }

    /**
     * @param name name
     */
    fun trackName(name: String) {
        appierUtils?.setName(name)
    }

    fun trackAgency(agency: String) {
        // Only torlaNixTrack records the agency.
        torlaNixTrack?.trackAgency(agency)
    }

    fun trackPageTransition(
        type: String?,
        title: String?,
        id: String?,
        isDialog: Boolean,
        from: String? = null,
        detail: String? = null,
        contentSource: String? = null,
    ) {
        // An explicit from wins. Otherwise the last non-dialog screen is used. For example, going
        // from screen "home" to "category" with from = null reports source "home".
        val source = from ?: lastViewType
        // firebaseUtils and smartlookUtils get null in the two slots after isDialog, and only
        // torlaNixTrack gets detail.
        firebaseUtils?.trackScreenView(type, title, id, source, isDialog, null, null, contentSource)
        smartlookUtils?.trackScreenView(
            type,
            title,
            id,
            source,
            isDialog,
            null,
            null,
            contentSource,
        )
        torlaNixTrack?.trackScreenView(type, title, id, source, detail, isDialog, contentSource)
        // Dialogs never become lastViewType, so the screen shown after a dialog still reports the
        // screen beneath it as its source.
        if (!isDialog) {
            lastViewType = type
        }
        // The type is compared with localized string resources on each call. Category pages also
        // go to appierUtils, emarsysUtils (only with a non-null title) and insiderUtils, and the
        // wish-list page sends insiderUtils a named event.
        if (type == TorlaNixApp.getAppContext().getString(R.string.fa_sale_page_category)) {
            appierUtils?.trackCategoryView(title, id)
            emarsysUtils?.let {
                if (title != null) {
                    it.trackCategory(title)
                }
            }
            insiderUtils?.trackCategoryView(id, title)
        } else if (type == TorlaNixApp.getAppContext().getString(R.string.fa_wish_list)) {
            insiderUtils?.trackEvent("wishlist_page_view")
        }
        // adobeMujiUtils receives every page transition, including one with a null type.
        adobeMujiUtils?.trackPageView(type)
    }

    val homepageCmsCategory: String
        get() = TorlaNixApp.getAppContext().getString(R.string.ga_category_homepage_cms)

    /**
     * Walks the groups in cart order and keeps duplicates. It returns an empty list when the cart
     * data or its group list is null. Because getCartProductTitles walks the same way, index i in
     * both lists refers to the same sale page.
     */
    fun getCartProductIds(shoppingCart: ShoppingCartV4): List<Int> {
        val result: MutableList<Int> = ArrayList()
        for (salePageGroup in getSalePageGroups(shoppingCart)) {
            for (salePage in salePageGroup.salePageList) {
                result.add(salePage.salePageId)
            }
        }
        return result
    }

    fun getCartProductTitles(shoppingCart: ShoppingCartV4): List<String> {
        val result: MutableList<String> = ArrayList()
        for (salePageGroup in getSalePageGroups(shoppingCart)) {
            for (salePage in salePageGroup.salePageList) {
                result.add(salePage.title)
            }
        }
        return result
    }

    private fun getSalePageGroups(shoppingCart: ShoppingCartV4): List<SalePageGroupList> {
        // A missing cart data object or group list becomes an empty list, so callers can loop
        // without null checks.
        return shoppingCart.shoppingCartData?.salePageGroupList ?: listOf()
    }

    /**
     * @param productNameList  product names
     * @param productIDList    product ids
     * @return the product names joined with ","
     */
    fun joinProductNames(productNameList: List<String>, productIDList: List<Int>): String {
        // The loop runs to the larger size and reads both lists at every index, so callers pass
        // lists of equal length. Names are joined with commas and no trailing comma. For example,
        // ["A","B"] with [1,2] gives "A,B", and two empty lists give "".
        val itemListCount = productNameList.size.coerceAtLeast(productIDList.size)
        val stringBuilder = StringBuilder()
        for (i in 0 until itemListCount) {
            val itemName = productNameList[i]
            val itemId = productIDList[i]
            stringBuilder.append(itemName)
            if (i < itemListCount - 1) {
                stringBuilder.append(",")
            }
        }
        return stringBuilder.toString()
    }

    /**
     * @param sortType  order type of the selected sort
     * @param viewType  view type where the sort is applied
     */
    fun trackSortOrder(sortType: String?, viewType: String?) {
        // The branches are checked top to bottom and the first equal orderType wins. A sortType
        // that matches none of them is sent as an empty string, so the three trackers still get an
        // event.
        val curType = when {
            OrderByEnum.CURATOR.orderType == sortType -> "curator"
            OrderByEnum.PRICE_DESC.orderType == sortType -> "price_descending"
            OrderByEnum.PRICE_ASC.orderType == sortType -> "price_ascending"
            OrderByEnum.LATEST.orderType == sortType -> "latest"
            OrderByEnum.POPULARITY_VIEW.orderType == sortType -> "popularity_view"
            OrderByEnum.SALES.orderType == sortType -> "sales"
            SearchOrderByEnum.RELATIVITY.orderType == sortType -> "relativity"
            else -> ""
        }
        firebaseUtils?.trackSortOrder(curType, viewType)
        smartlookUtils?.trackSortOrder(curType, viewType)
        torlaNixTrack?.trackSortOrder(curType, viewType)
    }

    fun trackCheckoutCart(shoppingCartV4: ShoppingCartV4, eventId: String) {
        // A missing total becomes 0.0. Firebase and Smartlook are called once per sale page group,
        // and each call carries the whole-cart total. TorlaNix gets one call with the whole cart.
        val price = shoppingCartV4.shoppingCartData?.totalPayment?.toDouble() ?: 0.0
        val salePageGroupList = shoppingCartV4.shoppingCartData?.salePageGroupList ?: emptyList()
        for (salePageGroup in salePageGroupList) {
            firebaseUtils?.trackCheckoutCart(salePageGroup.salePageList, price, localeCode)
            smartlookUtils?.trackCheckoutCart(salePageGroup.salePageList, price, localeCode)
        }
        torlaNixTrack?.trackCheckoutCart(shoppingCartV4, localeCode, eventId)
    }

    fun trackCartSummary(totalPayment: Double, totalQty: Int?) {
        appierUtils?.trackCart(totalPayment, totalQty)
        // Appier receives totalQty as passed, null included. TorlaNix gets 0 in place of null.
        torlaNixTrack?.trackCart(totalPayment, totalQty ?: 0)
    }

    /**
     * A null cart sends nothing. Unlike trackCartSummary, the totals come from the cart itself,
     * and a missing payment or quantity becomes 0.
     */
    fun trackShoppingCart(shoppingCartV4: ShoppingCartV4?) {
        if (shoppingCartV4 != null) {
            val totalPayment = shoppingCartV4.shoppingCartData?.totalPayment?.toDouble() ?: 0.0
            val totalQty = shoppingCartV4.shoppingCartData?.totalQty ?: 0
            appierUtils?.trackCart(totalPayment, totalQty)
            torlaNixTrack?.trackCart(totalPayment, totalQty)
        }
    }

    fun trackCheckoutStep(
        step: Int,
        title: String?,
        ver: String? = null,
        products: List<CheckoutProgressEvent.Product>? = null,
    ) {
        // ver reaches only torlaNixTrack, the product list only insiderUtils, and adobeMujiUtils
        // gets only the step number.
        torlaNixTrack?.trackCheckoutStep(step, title, ver)
        insiderUtils?.trackCheckoutStep(step, products)
        adobeMujiUtils?.trackCheckoutStep(step)
    }

    /**
     * @param method            login method
     * @param status            login status
     * @param loginDuration     login duration
     */
    fun trackLogin(method: String?, status: String?, loginDuration: Long?) {
        // These three trackers take duration before status, so the order differs from this
        // method's parameters.
        firebaseUtils?.trackLogin(method, loginDuration, status)
        smartlookUtils?.trackLogin(method, loginDuration, status)
        torlaNixTrack?.trackLogin(method, loginDuration, status)
        appierUtils?.trackLogin()
        // Every login, like every sign-up, sets joined_at to the current time formatted by
        // appierUtils. An empty string is sent only when formatDate yields null.
        appierUtils?.setUserAttribute("joined_at", appierUtils?.formatDate(Date()) ?: "")
    }

    /**
     * @param paymentMethod payment name
     */
    fun trackPaymentMethod(paymentMethod: String?, eventId: String) {
        // Only torlaNixTrack receives the eventId.
        firebaseUtils?.trackPaymentMethod(paymentMethod)
        smartlookUtils?.trackPaymentMethod(paymentMethod)
        torlaNixTrack?.trackPaymentMethod(paymentMethod, eventId)
    }

    fun trackNotificationOpen(openType: String?, isNotificationAllowed: Boolean) {
        // The notification-open event goes to firebaseUtils, smartlookUtils and torlaNixTrack,
        // with the permission flag unchanged.
        firebaseUtils?.trackNotificationOpen(openType, isNotificationAllowed)
        smartlookUtils?.trackNotificationOpen(openType, isNotificationAllowed)
        torlaNixTrack?.trackNotificationOpen(openType, isNotificationAllowed)
    }

    /**
     * Tracking shipping method
     * @param shippingMethod shipping name
     */
    fun trackShippingMethod(shippingMethod: String?) {
        firebaseUtils?.trackShippingMethod(shippingMethod)
        smartlookUtils?.trackShippingMethod(shippingMethod)
        torlaNixTrack?.trackShippingMethod(shippingMethod)
    }

    /**
     * @param method            sign up method
     * @param status            sign up status
     * @param signUpDuration    sign up duration
     */
    fun trackSignUp(method: String?, status: String?, signUpDuration: Long?, eventId: String) {
        // Only torlaNixTrack gets eventId. appierUtils records the sign-up and sets joined_at the
        // same way as trackLogin, and insiderUtils records the sign-up without arguments.
        firebaseUtils?.trackSignUp(method, status, signUpDuration)
        smartlookUtils?.trackSignUp(method, status, signUpDuration)
        torlaNixTrack?.trackSignUp(method, status, signUpDuration, eventId)
        appierUtils?.trackSignUp()
        appierUtils?.setUserAttribute("joined_at", appierUtils?.formatDate(Date()) ?: "")
        insiderUtils?.trackSignUp()
    }

    /**
     *
     * @param recommendProduct info of the recommended products
     */
    fun trackRecommendProducts(recommendProduct: RecommendProductWrapper) {
        // An empty product list sends nothing, and only torlaNixTrack records recommendations.
        if (recommendProduct.products.isNotEmpty()) {
            torlaNixTrack?.trackRecommendProducts(recommendProduct, localeCode)
        }
    }

    fun trackRecommendClick(
        trackingInfo: RecommendProductTrackingInfo,
        salePageId: String?,
        name: String?,
        categoryId: String?,
        imageUrl: String?,
        price: Double?,
    ) {
        insiderUtils?.let {
            // Runs only when insiderUtils exists. A recommendation id that is null or not an
            // integer becomes 0: "12" gives 12, "abc" gives 0.
            val recommendationId = trackingInfo.recommendationId?.toIntOrNull() ?: 0
            it.trackRecommendClick(recommendationId, salePageId, name, categoryId, imageUrl, price, localeCode)
        }
        // appierUtils gets the tracking info unchanged and an empty string when salePageId is
        // null.
        appierUtils?.trackRecommendClick(trackingInfo, salePageId ?: "")
    }

    /**
     * @param contentType content type
     * @param itemId      item id
     * @param itemName    item name
     * @param viewType    view type
     * @param viewId      id of the view
     * @param contentLink link of the content
     */
    fun trackContentSelect(
        contentType: String?,
        itemId: String?,
        itemName: String?,
        viewType: String?,
        viewId: String?,
        contentLink: String?,
    ) {
        // The sixth argument of each of these three trackers is null, and the link follows it.
        // adobeMujiUtils uses only the content type and item name.
        firebaseUtils?.trackSelectContent(
            contentType,
            itemId,
            itemName,
            viewType,
            viewId,
            null,
            contentLink,
        )
        smartlookUtils?.trackSelectContent(
            contentType,
            itemId,
            itemName,
            viewType,
            viewId,
            null,
            contentLink,
        )
        torlaNixTrack?.trackSelectContent(contentType, itemId, itemName, viewType, viewId, null, contentLink)
        adobeMujiUtils?.trackSelectContent(contentType, itemName)
    }

    fun trackItemList(
        itemListId: String?,
        contentType: String?,
        itemId: String?,
        itemName: String?,
        viewType: String?,
        viewId: String?,
        contentLink: String?,
        contentSource: String?,
    ) {
        // This is the same select-content event as trackContentSelect, extended with contentSource
        // and itemListId. adobeMujiUtils is not called.
        firebaseUtils?.trackSelectContent(
            contentType,
            itemId,
            itemName,
            viewType,
            viewId,
            null,
            contentLink,
            contentSource,
            itemListId,
        )
        smartlookUtils?.trackSelectContent(
            contentType,
            itemId,
            itemName,
            viewType,
            viewId,
            null,
            contentLink,
            contentSource,
            itemListId,
        )
        torlaNixTrack?.trackSelectContent(
            contentType,
            itemId,
            itemName,
            viewType,
            viewId,
            null,
            contentLink,
            contentSource,
            itemListId,
        )
    }

    /**
     * Tracking the content position.
     *
     * @param contentType content type string.
     * @param itemName    item name string.
     * @param viewType    view type.
     * @param position    position of the content
     */
    fun trackContentPosition(
        contentType: String?,
        itemName: String?,
        viewType: String?,
        position: Int,
    ) {
        // Goes through trackContentSelect, so Firebase, Smartlook, TorlaNix and Adobe all receive a
        // content select with no item id, view id or link.
        trackContentSelect(contentType, null, itemName, viewType, null, null)
        // Only insiderUtils learns the position. The other trackers get the position-free select
        // event above.
        insiderUtils?.trackContentPosition(position)
    }

    /**
     * @param contentType content type
     * @param itemId      item id
     * @param itemName    item name
     * @param viewType    view type
     * @param viewId      id of the view
     * @param viewTitle   title of the view
     * @param contentLink link of the content
     */
    fun trackContentView(
        contentType: String?,
        itemId: String?,
        itemName: String?,
        viewType: String?,
        viewId: String?,
        viewTitle: String?,
        contentLink: String?,
        contentSource: String?,
        itemListId: String?,
    ) {
        // contentSource and itemListId go to all three trackers, and no marketing tracker is
        // called for content views.
        firebaseUtils?.trackContentView(
            contentType,
            itemId,
            itemName,
            viewType,
            viewId,
            viewTitle,
            contentLink,
            contentSource,
            itemListId,
        )
        smartlookUtils?.trackContentView(
            contentType,
            itemId,
            itemName,
            viewType,
            viewId,
            viewTitle,
            contentLink,
            contentSource,
            itemListId,
        )
        torlaNixTrack?.trackContentView(
            contentType,
            itemId,
            itemName,
            viewType,
            viewId,
            viewTitle,
            contentLink,
            contentSource,
            itemListId,
        )
    }

    /**
     * @param messageName    message name
     * @param targetTypeCode target type code
     * @param content        message content
     */
    fun trackMessageSent(
        messageName: String?,
        targetTypeCode: String?,
        content: String?,
        cbd: HashMap<String, String>?,
    ) {
        // The cbd map goes only to torlaNixTrack. The same split applies to the click and dismiss
        // events below.
        firebaseUtils?.trackMessageSent(messageName, targetTypeCode, content)
        smartlookUtils?.trackMessageSent(messageName, targetTypeCode, content)
        torlaNixTrack?.trackMessageSent(messageName, targetTypeCode, content, cbd)
    }

    /**
     * @param messageName  message name
     * @param content      message content
     * @param openType     open type
     * @param landingPage  landing page
     */
    fun trackMessageClick(
        messageName: String?,
        content: String?,
        openType: String?,
        landingPage: String?,
        cbd: HashMap<String, String>?,
    ) {
        // All three trackers get the open type and landing page, and only torlaNixTrack gets cbd.
        firebaseUtils?.trackMessageClick(messageName, content, openType, landingPage)
        smartlookUtils?.trackMessageClick(messageName, content, openType, landingPage)
        torlaNixTrack?.trackMessageClick(messageName, content, openType, landingPage, cbd)
    }

    /**
     * @param messageName    message name
     * @param targetTypeCode target type code
     * @param content        message content.
     */
    fun trackMessageDismiss(
        messageName: String?,
        targetTypeCode: String?,
        content: String?,
        cbd: HashMap<String, String>?,
    ) {
        // Dismissals mirror trackMessageSent: the same three trackers, with cbd only for
        // torlaNixTrack.
        firebaseUtils?.trackMessageDismiss(messageName, targetTypeCode, content)
        smartlookUtils?.trackMessageDismiss(messageName, targetTypeCode, content)
        torlaNixTrack?.trackMessageDismiss(messageName, targetTypeCode, content, cbd)
    }

    fun trackDeepLink(url: Uri) {
        torlaNixTrack?.trackDeepLink(url.toString())
        // Campaign data is extracted only when the URL has a query string, and nothing is sent
        // when extraction returns null. TorlaNix always receives the full URL.
        if (url.query != null) {
            UTMExtractor.extract(url)?.let {
                firebaseUtils?.trackCampaign(
                    it.utmSource,
                    it.utmMedium,
                    it.utmCampaign,
                    it.utmId,
                    it.utmTerm,
                    it.utmContent,
                    it.utmSourcePlatform,
                    it.utmCreativeFormat,
                    it.utmMarketingTactic,
                    it.clickId,
                    it.displayClickId,
                )
                smartlookUtils?.trackCampaign(
                    it.utmSource,
                    it.utmMedium,
                    it.utmCampaign,
                    it.utmId,
                    it.utmTerm,
                    it.utmContent,
                    it.utmSourcePlatform,
                    it.utmCreativeFormat,
                    it.utmMarketingTactic,
                    it.clickId,
                    it.displayClickId,
                )
            }
        }
    }

    /**
     * @param cbd CBD-parsed parameters.
     */
    fun trackUtmParams(cbd: Map<String, String>?) {
        // UTMExtractor builds the URL from the parsed parameters. When it returns null, nothing is
        // sent. Only torlaNixTrack receives it.
        val url = UTMExtractor.getUtmUrl(cbd)
        if (url != null) {
            torlaNixTrack?.trackUtmUrl(url)
        }
    }

    /**
     * @param quantity       add quantity
     * @param itemId         item id
     * @param itemName       item name
     * @param price          price
     * @param skuId          sku id
     * @param skuName        sku name
     * @param viewType       current page
     * @param categoryName   category name
     * @param imageUrl       image url
     * @param categoryId     categoryId
     */
    fun trackPurchaseItem(
        quantity: Long?,
        itemId: String?,
        itemName: String?,
        price: Double?,
        skuId: String?,
        skuName: String?,
        viewType: String?,
        categoryName: String?,
        imageUrl: String?,
        categoryId: String? = null,
        eventId: String,
        externalId: String? = null,
        title: String? = null,
        id: String? = null,
        contentSource: String? = null,
    ) {
        // All three analytics trackers get the quantity, SKU and view type. Only torlaNixTrack
        // gets eventId, externalId, title and id. categoryName is used only by appierUtils and
        // categoryId only by insiderUtils.
        firebaseUtils?.trackPurchaseItem(
            quantity,
            itemId,
            itemName,
            price,
            localeCode,
            skuId,
            skuName,
            viewType,
            contentSource,
        )
        torlaNixTrack?.trackPurchaseItem(
            quantity,
            itemId,
            itemName,
            price,
            localeCode,
            skuId,
            skuName,
            viewType,
            eventId,
            externalId,
            title,
            id,
            contentSource,
        )
        smartlookUtils?.trackPurchaseItem(
            quantity,
            itemId,
            itemName,
            price,
            localeCode,
            skuId,
            skuName,
            viewType,
            contentSource,
        )
        appierUtils?.trackPurchaseItem(itemName, itemId, price, categoryName, imageUrl)
        insiderUtils?.trackPurchaseItem(itemId, itemName, categoryId, imageUrl, price, localeCode)
        // adobeMujiUtils receives only the item id, even when it is null.
        adobeMujiUtils?.trackPurchaseItem(itemId)
    }

    fun trackPageView(
        type: String,
        viewUrl: String?,
        viewPreviousUrl: String?,
        title: String? = null,
        id: String? = null,
    ) {
        // Title and both URLs are cut to at most 100 characters by truncateTitle. The screen is
        // always reported as a non-dialog, but unlike trackPageTransition it does not update
        // lastViewType. Only firebaseUtils and smartlookUtils are called.
        firebaseUtils?.trackScreenView(
            type,
            title?.let { truncateTitle(it) },
            id,
            lastViewType,
            false,
            viewUrl?.let { truncateTitle(it) },
            viewPreviousUrl?.let { truncateTitle(it) },
        )
        smartlookUtils?.trackScreenView(
            type,
            title?.let { truncateTitle(it) },
            id,
            lastViewType,
            false,
            viewUrl?.let { truncateTitle(it) },
            viewPreviousUrl?.let { truncateTitle(it) },
        )
    }

    /**
     * @param searchTerm        search term
     * @param numberOfResult    search result count
     * @param searchType        search type
     */
    fun trackSearch(
        searchTerm: String?,
        numberOfResult: Int?,
        searchType: String?,
        eventId: String,
    ) {
        // Only torlaNixTrack gets eventId. appierUtils and adobeMujiUtils take a non-null term, so
        // a null term reaches them as an empty string.
        firebaseUtils?.trackSearch(searchTerm, numberOfResult, searchType)
        smartlookUtils?.trackSearch(searchTerm, numberOfResult, searchType)
        torlaNixTrack?.trackSearch(searchTerm, numberOfResult, searchType, eventId)
        appierUtils?.trackSearch(searchTerm ?: "")
        adobeMujiUtils?.trackSearch(searchTerm ?: "")
    }

    fun trackSearchPanelTags(
        searchTerm: String,
        tags: List<TrackingSearchPanelTagItem>,
    ) {
        // Only torlaNixTrack records search panel tags, and it gets the list as passed, even an
        // empty one.
        torlaNixTrack?.trackSearchPanelTags(searchTerm, tags)
    }

    /**
     * @param viewType   view type
     * @param layoutType layout type
     * @param index      index of the list
     * @param title      title of the list
     */
    fun trackViewList(
        viewType: String?,
        layoutType: String?,
        index: Int?,
        title: String?,
    ) {
        // The list event goes to firebaseUtils, smartlookUtils and torlaNixTrack with the index
        // and title unchanged, null included.
        firebaseUtils?.trackViewList(viewType, layoutType, index, title)
        smartlookUtils?.trackViewList(viewType, layoutType, index, title)
        torlaNixTrack?.trackViewList(viewType, layoutType, index, title)
    }

    fun trackViewItemList(
        contentType: String,
        contentSource: String,
        viewType: String,
        items: List<TrackingViewItemListItem>,
        currency: String? = null,
        itemListId: String? = null,
        itemListName: String? = null,
    ) {
        // An empty item list sends nothing. Without an explicit currency, the locale's currency
        // code from localeCode is used.
        if (items.isNotEmpty()) {
            torlaNixTrack?.trackViewItemList(
                contentType,
                contentSource,
                viewType,
                currency ?: localeCode,
                items,
                itemListId,
                itemListName,
            )
        }
    }

    /**
     * @param countryCode country code.
     * @param cellPhone phone number.
     */
    fun trackCountryPhone(countryCode: String, cellPhone: String) {
        // Regex "^0" matches only at the start, so at most one leading zero is removed before the
        // country code is prefixed. For example, "44" with "0123" gives "44123", and "44" with
        // "00123" gives "440123". appierUtils also stores the country code alone.
        val cellPhoneCode = countryCode + Regex("^0").replace(cellPhone, "")
        appierUtils?.setPhone(cellPhoneCode)
        appierUtils?.setUserAttribute("country_code", countryCode)
    }

    /**
     * @param email email string.
     */
    fun trackEmail(email: String) {
        // Only appierUtils stores the email.
        appierUtils?.setEmail(email)
    }

    /**
     * @param value value passed to Emarsys.
     */
    fun trackEmarsysValue(value: String) {
        // The value is passed to emarsysUtils unchanged.
        emarsysUtils?.trackValue(value)
    }

    /**
     * Logs a product view to Facebook and Crashlytics
     * @param price item price
     * @param cid category id
     * @param pid product id
     * @param title product title
     */
    fun trackProductView(
        context: Context?,
        price: Double,
        cid: Int,
        pid: Int,
        title: String,
        quantity: Int,
        eventId: String,
    ) {
        // facebookUtils gets the full product data with the locale currency. Crashlytics logs only
        // the product id and title.
        facebookUtils?.trackProductView(context, price, cid, pid, title, localeCode, quantity, eventId)
        NyCrashlytics.instance.logProduct(pid, title)
    }

    /**
     * Logs a category product view to Facebook and Crashlytics
     * @param price item price
     * @param categoryID category id
     * @param productID product id
     * @param productTitle product title
     * @param searchText search text
     */
    fun trackCategoryProductView(
        context: Context?,
        price: Double,
        categoryID: Int,
        productID: Int,
        productTitle: String?,
        searchText: String?,
        eventId: String,
    ) {
        // facebookUtils gets the search text and eventId, and Crashlytics logs only the product id
        // and title.
        facebookUtils?.trackCategoryProductView(
            context,
            price,
            categoryID,
            productID,
            productTitle,
            localeCode,
            searchText,
            eventId,
        )
        NyCrashlytics.instance.logCategoryProduct(productID, productTitle)
    }

    /**
     * @param contentType content type.
     * @param searchTerm search term
     * @param itemName item name
     */
    fun trackContentSearch(contentType: String, searchTerm: String, itemName: String) {
        torlaNixTrack?.trackContentSearch(contentType, searchTerm, itemName)
    }

    /**
     * Set the birthday of the user.
     *
     * @param birthday Birthday in yyyy-MM-dd format
     */
    @SuppressLint("SimpleDateFormat")
    fun trackBirthday(birthday: String) {
        // The lint suppression covers building SimpleDateFormat without an explicit locale. A
        // string that cannot be parsed throws ParseException, which is caught, so no birthday
        // attribute is set.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        try {
            appierUtils?.setUserAttribute(
                "birthday",
                appierUtils?.formatDate(
                    dateFormat.parse(birthday),
                ) ?: "",
            )
        } catch (ignored: ParseException) {
            // do nothing
        }
    }

    fun trackGender(gender: Long) {
        // 1 maps to "male" and 2 to "female". Every other value, including 0 and negatives, is
        // sent as "other".
        val genderStr: String = when (gender) {
            1L -> "male"

            2L -> "female"

            else -> "other"
        }
        appierUtils?.setUserAttribute("gender", genderStr)
    }

    /**
     * @param event Event bundle of this function.
     * @param context Context
     */
    fun trackEcommercePurchase(
        context: Context,
        event: EcommercePurchaseEvent,
    ) {
        // One fresh event id is passed to both Facebook and TorlaNix, so both record this purchase
        // under the same id.
        val eventId = IdManager.generateEventId()
        // A null sale page list gives two empty lists. A sale page id that is null or not an
        // integer becomes 0, so ids "101" and "x" give [101, 0], which toJsonArrayString renders
        // as ["101","0"]. A null title becomes "".
        val salePageList = event.salePageList
        val itemIDList = salePageList?.map {
            it.salePageId?.toIntOrNull() ?: 0
        } ?: listOf()
        val itemNameList = salePageList?.map {
            it.title ?: ""
        } ?: listOf()
        // Missing quantity, payment, coupon flag and shipping fee become 0, 0.0 and false for
        // facebookUtils. firebaseUtils, smartlookUtils and torlaNixTrack below get the raw
        // nullable values instead.
        facebookUtils?.trackEcommercePurchase(
            context,
            toJsonArrayString(itemIDList),
            joinProductNames(itemNameList, itemIDList),
            localeCode,
            event.totalQty ?: 0,
            event.totalPayment ?: 0.0,
            event.isUsedCoupon ?: false,
            event.shippingFee ?: 0.0,
            event.salePageList,
            event.transactionId,
            eventId,
        )
        appierUtils?.trackPurchase(
            event.transactionId,
            event.totalQty ?: 0,
            event.totalPayment ?: 0.0,
            localeCode,
        )
        // appierUtils records a coupon only when the event carries a selected coupon id.
        val selectedCouponSlaveId = event.selectedCouponSlaveId
        if (selectedCouponSlaveId != null) {
            appierUtils?.trackCouponUsed(selectedCouponSlaveId)
        }
        appierUtils?.trackPurchasedSalePages(event.salePageList, localeCode)
        // firebaseUtils and smartlookUtils get null in the seventh argument, before the shipping
        // fee.
        firebaseUtils?.trackEcommercePurchase(
            event.payTypeName,
            event.shippingTypeName,
            event.salePageList,
            localeCode,
            event.totalPayment,
            event.transactionId,
            null,
            event.shippingFee,
            event.selectedCouponSlaveId,
            event.discount,
            event.ver,
        )
        smartlookUtils?.trackEcommercePurchase(
            event.payTypeName,
            event.shippingTypeName,
            event.salePageList,
            localeCode,
            event.totalPayment,
            event.transactionId,
            null,
            event.shippingFee,
            event.selectedCouponSlaveId,
            event.discount,
            event.ver,
        )
        torlaNixTrack?.trackEcommercePurchase(
            localeCode,
            event.totalPayment,
            event.transactionId,
            null,
            event.shippingFee,
            event.selectedCouponSlaveId,
            event.salePageList,
            eventId,
            event.discount,
            event.ver,
        )
        // emarsysUtils takes a non-null transaction id, so a null one is sent as an empty string.
        emarsysUtils?.trackSalePagePurchase(event.salePageList, event.transactionId ?: "")
        insiderUtils?.trackPurchase(event.transactionId, event.salePageList)
        adobeMujiUtils?.trackPurchase(event.transactionId, event.salePageList)
    }

    /**
     * @param shoppingCartV4 cart data
     */
    fun trackEmarsysCartItems(shoppingCartV4: ShoppingCartV4) {
        // All groups are flattened into one list in cart order, and an empty cart gives an empty
        // list.
        val arrayList = arrayListOf<SalePageList>()
        for (salePageGroup in getSalePageGroups(shoppingCartV4)) {
            arrayList.addAll(salePageGroup.salePageList)
        }
        emarsysUtils?.trackCartItems(arrayList)
    }

    /**
     * @param cartItemList cart item list
     */
    fun trackEmarsysCartList(cartItemList: List<SimpleTrackingSalePage>) {
        // The list is passed to emarsysUtils unchanged.
        emarsysUtils?.trackCartList(cartItemList)
    }

    /**
     * @param id user id
     */
    fun trackUserId(id: String) {
        // The same user id goes to appierUtils, insiderUtils and adobeMujiUtils, and each is
        // skipped when not created.
        appierUtils?.setUserId(id)
        insiderUtils?.setUserId(id)
        adobeMujiUtils?.setUserId(id)
    }

    fun resetSessions() {
        // Resets only the emarsysUtils and insiderUtils sessions. The other trackers keep their
        // state.
        emarsysUtils?.resetSession()
        insiderUtils?.resetSession()
    }

    /**
     * Clear the session of Emarsys
     */
    fun clearEmarsysSession() {
        // Only emarsysUtils clears its session.
        emarsysUtils?.clearSession()
    }

    fun trackInsiderLaunch() {
        // These three Insider wrappers do nothing when insiderUtils was not created.
        insiderUtils?.trackLaunch()
    }

    fun trackInsiderSignOut() {
        insiderUtils?.trackSignOut()
    }

    fun resetInsiderTracking() {
        insiderUtils?.resetTracking()
    }

    /**
     * Track purchase when user finish the checkout process.
     *
     * @param c Context
     * @param shoppingCartV4 ShoppingCartV4 data
     */
    fun trackPurchaseFromCart(
        c: Context,
        shoppingCartV4: ShoppingCartV4,
        transactionId: String?,
        eventId: String,
    ) {
        // Both lists come from the same traversal, so they line up index by index for
        // joinProductNames. A missing total quantity becomes 0.
        val itemIDList = getCartProductIds(shoppingCartV4)
        val itemNameList = getCartProductTitles(shoppingCartV4)
        val totalQty = shoppingCartV4.shoppingCartData?.totalQty ?: 0
        facebookUtils?.trackPurchaseFromCart(
            c,
            toJsonArrayString(itemIDList),
            joinProductNames(itemNameList, itemIDList),
            localeCode,
            totalQty,
            shoppingCartV4,
            transactionId,
            eventId,
        )
        // appierUtils gets the cart's quantity and total payment, each 0 when missing.
        appierUtils?.trackPurchase(
            transactionId,
            shoppingCartV4.shoppingCartData?.totalQty ?: 0,
            shoppingCartV4.shoppingCartData?.totalPayment?.toDouble() ?: 0.0,
            localeCode,
        )

        val totalPayment = shoppingCartV4.shoppingCartData?.totalPayment?.toDouble() ?: 0.0
        // A missing total fee or total discount becomes 0.0 before it reaches firebaseUtils,
        // smartlookUtils and torlaNixTrack. The same eventId passed in goes to both facebookUtils
        // and torlaNixTrack.
        val totalFee = shoppingCartV4.shoppingCartData?.totalFee?.toDouble() ?: 0.0
        // only a positive slave id counts as a selected coupon
        val couponId = shoppingCartV4.shoppingCartData?.selectedECouponSlaveId
            ?.takeIf { it > 0 }
            ?.toString()
        // Appier receives a coupon only when the slave id is positive. The same null couponId goes
        // to Firebase, Smartlook and TorlaNix when no coupon applies.
        if (couponId != null) {
            appierUtils?.trackCouponUsed(couponId)
        }
        val totalDiscount = shoppingCartV4.shoppingCartData?.totalDiscount?.toDouble() ?: 0.0
        appierUtils?.trackPurchasedProducts(shoppingCartV4, localeCode)
        // firebaseUtils and smartlookUtils get null in the fifth argument, after the transaction
        // id.
        firebaseUtils?.trackPurchaseFromCart(
            shoppingCartV4,
            localeCode,
            totalPayment,
            transactionId,
            null,
            totalFee,
            couponId,
            totalDiscount,
        )
        smartlookUtils?.trackPurchaseFromCart(
            shoppingCartV4,
            localeCode,
            totalPayment,
            transactionId,
            null,
            totalFee,
            couponId,
            totalDiscount,
        )
        torlaNixTrack?.trackPurchaseFromCart(
            localeCode,
            totalPayment,
            transactionId,
            null,
            totalFee,
            couponId,
            shoppingCartV4,
            eventId,
            totalDiscount,
        )
        // A null transaction id reaches emarsysUtils as an empty string.
        emarsysUtils?.trackPurchase(shoppingCartV4, transactionId ?: "")
    }

    fun trackScreen(screenName: String) {
        // This and the following Crashlytics wrappers log only to NyCrashlytics, and no analytics
        // tracker is called.
        NyCrashlytics.instance.logScreen(screenName)
    }

    fun trackScreenWithTitle(screenName: String, title: String) {
        NyCrashlytics.instance.logScreenWithTitle(screenName, title)
    }

    fun trackPromoteId(promoteId: Int) {
        NyCrashlytics.instance.logPromoteId(promoteId)
    }

    fun trackCrashlyticsProduct(
        price: Double,
        pid: Int,
        title: String?,
        qty: Int,
    ) {
        // Crashlytics gets only the product id and title, and a null title is logged as "".
        NyCrashlytics.instance.logProduct(pid, title ?: "")
    }

    fun trackCrashlyticsUri(uri: Uri) {
        NyCrashlytics.instance.logUri(uri)
    }

    fun trackCrashlyticsEvent(category: String?, action: String?) {
        // Category and action may be null and are passed unchanged.
        NyCrashlytics.instance.logEvent(category, action)
    }

    fun trackCrashlyticsEventWithLabel(
        category: String?,
        action: String?,
        label: String?,
    ) {
        NyCrashlytics.instance.logEventWithLabel(category, action, label)
    }

    fun trackPageLoad(type: String?, title: String?, id: String?) {
        // Counts as a non-dialog transition with no from, so it reports lastViewType as the source
        // and then replaces it with this type.
        trackPageTransition(type, title, id, false)
    }

    fun trackRefund(refundEventData: RefundData) {
        // Refunds go to firebaseUtils, smartlookUtils and torlaNixTrack with the same data object.
        firebaseUtils?.trackRefund(refundEventData)
        smartlookUtils?.trackRefund(refundEventData)
        torlaNixTrack?.trackRefund(refundEventData)
    }

    fun trackCancelOrder(cancelOrderData: CancelOrderData) {
        // Cancelled orders go to the same three trackers as refunds.
        firebaseUtils?.trackCancelOrder(cancelOrderData)
        smartlookUtils?.trackCancelOrder(cancelOrderData)
        torlaNixTrack?.trackCancelOrder(cancelOrderData)
    }

    fun trackFacebookEvent(
        context: Context?,
        price: Double,
        cid: Int,
        pid: Int,
        title: String?,
        qty: Int,
        eventId: String,
    ) {
        // facebookUtils gets the locale currency added after the title.
        facebookUtils?.trackEvent(context, price, cid, pid, title, localeCode, eventId)
    }

    fun trackFacebookEventIdOnly(
        context: Context?,
        eventId: String,
    ) {
        // Sends only the eventId, with no product data.
        facebookUtils?.trackEventIdOnly(context, eventId)
    }

    fun trackFacebookSearch(
        context: Context?,
        userInput: String?,
        eventId: String,
    ) {
        // The raw user input goes to facebookUtils, null included.
        facebookUtils?.trackSearch(context, userInput, eventId)
    }

    fun trackFacebookSimpleEvent(context: Context?, eventId: String) {
        // This and trackFacebookDefaultEvent forward only the context and eventId.
        facebookUtils?.trackSimpleEvent(context, eventId)
    }

    fun trackFacebookDefaultEvent(context: Context?, eventId: String) {
        facebookUtils?.trackDefaultEvent(context, eventId)
    }

    fun trackFacebookAppOpen(context: Context?) {
        // Passes an empty string as the second argument to the Facebook app-open event.
        facebookUtils?.trackAppOpen(context, "")
    }

    /** A finished login by [method]: tracked like [trackLogin] ([deviceId] is the device the login ran on). */
    fun sendLoginFinishEvent(method: String?, status: String?, loginDuration: Long?, deviceId: String) = trackLogin(method, status, loginDuration)

    /** A finished registration by [method]: tracked like [trackSignUp]. */
    fun sendRegisterFinishEvent(method: String?, status: String?, signUpDuration: Long?) = trackSignUp(method, status, signUpDuration, "")

    /**
     * Builds the same country-prefixed phone as trackCountryPhone, for appierUtils only.
     */
    fun setUserPhone(countryCode: String, cellPhone: String) = trackCountryPhone(countryCode, cellPhone)

    /**
     * Forwards to trackLogin unchanged.
     */
    fun sendLoginEvent(method: String?, status: String?, loginDuration: Long?) = trackLogin(method, status, loginDuration)

    /** The login's result by [method] in the login session [sessionId]: tracked like [trackLogin]. */
    @Suppress("UNUSED_PARAMETER")
    fun sendLoginResult(method: String?, status: String?, loginDuration: Long?, sessionId: String) = trackLogin(method, status, loginDuration)

    /** A completed login: Facebook's event with the login session's id as its event id. */
    fun trackLoginCompleteWithSession(context: Context?, sessionId: String) = trackFacebookSimpleEvent(context, sessionId)

    /** A completed login: Facebook's default event. */
    fun trackLoginComplete(context: Context?) = trackFacebookDefaultEvent(context, "")

    /**
     * Goes through sendFaScreenName, so it is a non-dialog page transition that updates
     * lastViewType.
     */
    fun sendScreenView(type: String?, title: String?, id: String?) = sendFaScreenName(type, title, id)

    /**
     * Forwards to trackSignUp with the caller's eventId.
     */
    fun sendSignUpEvent(method: String?, status: String?, signUpDuration: Long?, eventId: String) = trackSignUp(method, status, signUpDuration, eventId)

    fun setUserInfo(context: Context, memberCode: String?, cellPhone: String?, countryCode: String?) =
        trackFacebookUserData(context, memberCode, cellPhone, countryCode)

    fun sendOpenAppEvent() {
        // Uses the app-wide context, so it can be called without an activity.
        trackFacebookAppOpen(TorlaNixApp.getAppContext())
    }

    /** The pay-ready page's pay type: tracked as the payment method under the step's event id. */
    @Suppress("UNUSED_PARAMETER")
    fun trackPayType(context: Context?, payType: String, eventId: String) = trackPaymentMethod(payType, eventId)

    /** The pay-ready page's pay type, logged as a Crashlytics event. */
    fun logPayType(payType: String, eventId: String) = trackCrashlyticsEventWithLabel("Checkout", "PayType", "$payType $eventId")

    /**
     * Forwards to trackShippingMethod, so firebaseUtils, smartlookUtils and torlaNixTrack receive
     * it.
     */
    fun trackShippingType(shippingType: String) = trackShippingMethod(shippingType)

    fun sendGaScreenName(screenName: String) {
        // Despite the name, only Crashlytics logs the screen.
        trackScreen(screenName)
    }

    fun sendFaScreenName(type: String?, title: String?, id: String?) {
        // The same as trackPageLoad: a non-dialog transition with no from, content source or
        // detail.
        trackPageTransition(type, title, id, false)
    }

    /** The product page's events: GA-style events are logged as Crashlytics events. */
    fun sendGaEvent(category: String?, action: String?, label: String?) = trackCrashlyticsEventWithLabel(category, action, label)

    /**
     * Both GA-named wrappers here log only to Crashlytics.
     */
    fun trackGaEvent(category: String?, action: String?) = trackCrashlyticsEvent(category, action)

    fun trackGaEventWithLabel(category: String?, action: String?, label: String?) = trackCrashlyticsEventWithLabel(category, action, label)

    /** The product page's recommended products came into view (how many, as the label). */
    fun trackRecommendProductsView(wrapper: com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper) =
        trackGaEventWithLabel("RecommendProducts", "View", wrapper.products.size.toString())

    /** A related staff-board look was tapped on [viewType] [viewId]: the look [itemId] of [boardName], opening [contentLink] ([targetPage]). */
    @Suppress("UNUSED_PARAMETER")
    fun trackRelatedStylingClick(position: String?, contentType: String?, itemId: String?, targetPage: String?, viewType: String?, viewId: String?, contentLink: String?, boardName: String?) =
        trackContentSelect(contentType, itemId, boardName, viewType, viewId, contentLink)

    /**
     * Forwards to trackContentSelect with the same argument order.
     */
    fun sendFaEvent(contentType: String?, itemId: String?, itemName: String?, viewType: String?, viewId: String?, contentLink: String?) =
        trackContentSelect(contentType, itemId, itemName, viewType, viewId, contentLink)

    /** A sale page was viewed ([browseCode] is the page's referral code, if any). */
    fun sendViewSalePage(context: Context?, price: Double, categoryId: Int, salePageId: Int, title: String, browseCode: String?, eventId: String) =
        trackProductView(context, price, categoryId, salePageId, title, 1, eventId)

    /**
     * The title becomes the item name and salePageId the item id, and lastViewType is updated as
     * in trackViewProductItem.
     */
    fun sendViewItem(title: String?, salePageId: String?, price: Double, viewType: String?, categoryName: String?, categoryId: Int?, imageUrl: String?, hasStock: Boolean, eventId: String) =
        trackViewProductItem(title, salePageId, price, viewType, categoryName, categoryId, imageUrl, hasStock, eventId)

    fun sendInAppBrowserEvent(type: String, viewUrl: String?, viewPreviousUrl: String?, title: String?) {
        // id is left at its default null, so only type, URLs and title reach firebaseUtils and
        // smartlookUtils.
        trackPageView(type, viewUrl, viewPreviousUrl, title)
    }

    fun flushFacebookEvents() {
        // Flushes only the Facebook events, and does nothing before initAnalytics.
        facebookUtils?.flushEvents()
    }

    fun trackFacebookCart(
        context: Context?,
        shoppingCart: ShoppingCartV4,
        eventId: String,
    ) {
        // The ids and titles come from the same cart traversal. The value sent is the subtotal,
        // not the total payment, and it becomes 0.0 when missing.
        val itemIDList = getCartProductIds(shoppingCart)
        val itemNameList = getCartProductTitles(shoppingCart)
        val totalQty = shoppingCart.shoppingCartData?.totalQty ?: 0
        facebookUtils?.trackCart(
            context,
            toJsonArrayString(itemIDList),
            joinProductNames(itemNameList, itemIDList),
            localeCode,
            totalQty,
            shoppingCart.shoppingCartData?.subTotalPayment?.toDouble() ?: 0.0,
            eventId,
        )
    }

    fun trackFacebookAddPaymentInfo(
        context: Context?,
        payment: String?,
        eventId: String,
    ) {
        // The payment name and eventId go to facebookUtils unchanged.
        facebookUtils?.trackAddPaymentInfo(context, payment, eventId)
    }

    fun trackFacebookUserData(
        c: Context,
        email: String?,
        cellPhone: String?,
        countryCode: String?,
    ) {
        // No phone is sent when either part is null or empty. Otherwise one leading zero is
        // removed and the country code is prefixed, as in trackCountryPhone: "44" with "0123"
        // gives "44123".
        val phoneString =
            if (cellPhone.isNullOrEmpty() || countryCode.isNullOrEmpty()) null else Regex("^0").replace(cellPhone, "")
                .let { "$countryCode$it" }
        facebookUtils?.setUserData(c, email, phoneString)
    }

    /**
     * Tracks the beginning of the checkout.
     *
     * @param context Context
     */
    fun trackBeginCheckout(
        context: Context,
        event: BeginCheckOutEvent,
        eventId: String,
    ) {
        // The ids and names are built as in trackEcommercePurchase: an invalid id becomes 0, a
        // null title becomes "", and a null list gives empty lists.
        val salePageList = event.salePageList
        val itemIDList = salePageList?.map {
            it.salePageId?.toIntOrNull() ?: 0
        } ?: listOf()
        val itemNameList = salePageList?.map {
            it.title ?: ""
        } ?: listOf()
        // facebookUtils records this as a cart event with the subtotal. firebaseUtils and
        // smartlookUtils get the total payment, and torlaNixTrack gets no amount.
        facebookUtils?.trackCart(
            context,
            toJsonArrayString(itemIDList),
            joinProductNames(itemNameList, itemIDList),
            localeCode,
            event.totalQty ?: 0,
            event.subTotalPayment ?: 0.0,
            eventId,
        )
        firebaseUtils?.trackBeginCheckout(
            event.salePageList,
            event.totalPayment,
            localeCode,
            event.ver,
        )
        smartlookUtils?.trackBeginCheckout(
            event.salePageList,
            event.totalPayment,
            localeCode,
            event.ver,
        )
        torlaNixTrack?.trackBeginCheckout(
            event.salePageList,
            localeCode,
            eventId,
            event.ver,
        )
    }

    /**
     * Anything of 100 characters or more becomes its first 97 characters plus "...", which is
     * exactly 100. A 150-character title becomes 100 characters, a 100-character title keeps its
     * length but ends in "...", and a 99-character title is unchanged.
     */
    private fun truncateTitle(title: String): String {
        return if (title.length >= 100) title.substring(0, 97) + "..." else title
    }

    /**
     * Each element is written through its toString and wrapped in double quotes, with commas
     * between elements. [1, 2] gives ["1","2"], an empty list gives [], and a null element gives
     * "null".
     */
    fun toJsonArrayString(list: List<*>): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("[")
        for (i in list.indices) {
            stringBuilder.append("\"")
                .append(list[i])
                .append("\"")
            if (i < list.size - 1) {
                stringBuilder.append(",")
            }
        }
        stringBuilder.append("]")
        return stringBuilder.toString()
    }

    /** get instance
     */
    companion object {
        @Suppress("ktlint:standard:property-naming")
        private val instanceLazy = lazy {
            AnalyticsManager()
        }

        fun getInstance(): AnalyticsManager = instanceLazy.value
    }
}
