package com.torlanix.core.global.config

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torlanix.core.model.provider.DomainProvider

/**
 * The shop's settings. Where the servers are and which shop this is come from the one setting,
 * the asset shop_config.json ("server" is the base of every host); the shop's main config, fetched
 * at launch, is saved here and read back by the getters.
 */
object NyConfigV2 : DomainProvider {
    private const val PREFS = "com.torlanix.config"
    private const val KEY_MAIN_CONFIG = "mainConfig"

    private lateinit var prefs: SharedPreferences
    private var setting = JsonObject()
    private var isDebuggable = false
    private var mainConfig = MainConfig()

    fun init(context: Context) {
        setting = context.assets.open("shop_config.json").bufferedReader().use { JsonParser.parseReader(it).asJsonObject }
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        isDebuggable = context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0
        mainConfig = prefs.getString(KEY_MAIN_CONFIG, null)?.let { Gson().fromJson(it, MainConfig::class.java) } ?: MainConfig()
    }

    /** Base URL of the shop's API, without a trailing slash. */
    fun getApiServer(): String = setting["server"].asString.trimEnd('/')

    fun getAppVersionName(): String = setting["appVersionName"].asString

    val versionName: String get() = getAppVersionName()

    /** The app's version as the API's appVer parameters take it (the version name). */
    fun getAppVersion(): String = getAppVersionName()

    override fun getShopId(): Int = setting["shopId"].asInt

    override fun getAppServerHostName(): String = getWebHost()

    override fun getApiServerHostName(): String = getWebHost()

    fun getAppScheme(): String = setting["appScheme"].asString

    /** Host (and port) of the shop's web pages. */
    fun getWebHost(): String = java.net.URI(getApiServer()).authority

    fun saveMainConfig(json: String) {
        mainConfig = Gson().fromJson(json, MainConfig::class.java)
        prefs.edit().putString(KEY_MAIN_CONFIG, json).apply()
    }

    /** The market of the app profile applied at launch. */
    fun getMarket(): String? = prefs.getString("market", null)

    fun setMarket(market: String?) {
        prefs.edit().putString("market", market).apply()
    }

    /** Debug logging: on in a debuggable build only. */
    fun isLogEnabled(): Boolean = isDebuggable

    /** Debug ("god") mode of the web cart: a debuggable build only. */
    fun isDebugModeEnabled(): Boolean = isDebuggable

    fun getWelcomeBackgroundColor(): String? = mainConfig.welcomeBackgroundColor

    fun isBrandingShowEnabled(): Boolean = mainConfig.isBrandingShowEnabled

    fun getThemeColor(): String? = mainConfig.themeColor

    fun getCurrency(): String = mainConfig.currency ?: "TWD"

    /** The sign prices carry in the shop's currency ("NT$" for TWD). */
    val currencyMark: String get() = com.torlanix.base.utils.price.PriceFormatHelper.currencyMark()

    /** The cart hides the "prices are in <currency>" line. */
    fun isCurrencyDescHidden(): Boolean = mainConfig.isCurrencyDescHidden

    fun getAppSettings(): AppSettings = mainConfig.appSettings ?: AppSettings()

    /** Whether the wallet page may open (the bottom bar's wallet icon, for every page but stored value). */
    fun isWalletPageEnabled(): Boolean = mainConfig.isWalletPageEnabled

    fun isStoredValuePageEnabled(): Boolean = mainConfig.isStoredValuePageEnabled

    /** The shop's wallet launch option, handed to the wallet as is (WalletLauncher.start). */
    fun getWalletLaunchOption(): String? = mainConfig.walletLaunchOption

    /** The shop's custom UI settings. */
    object CustomUi {
        /** The product page hides its own bottom button (the new bottom-button UI). */
        val isNewProductPageBottomButtonUI: Boolean get() = getConfig().isNewProductPageBottomButtonUI

        /** The product page shows only the member-restricted purchase tags. */
        val isOnlyShowRestrictedPurchaseTag: Boolean get() = getConfig().isOnlyShowRestrictedPurchaseTag

        /** The product page hides its delivery and payment row. */
        val isDeliveryHidden: Boolean get() = getConfig().isDeliveryHidden

        /** "Square" in the main config gives square-cornered dialogs; anything else, rounded. */
        fun dialogStyle(): com.torlanix.base.compose.DialogStyle =
            if (mainConfig.dialogStyle.equals("Square", ignoreCase = true)) com.torlanix.base.compose.DialogStyle.SQUARE
            else com.torlanix.base.compose.DialogStyle.ROUNDED

        object Compose {
            /** The dialogs' style for the Compose dialogs (the same as dialogStyle()). */
            fun dialogTokens(): com.torlanix.base.compose.DialogStyle = dialogStyle()
        }
    }

    /** The shop's id in the shop management system; the same id as the shop here. */
    fun getShopPmsId(): Int = getShopId()

    fun getBrandId(): Int = mainConfig.brandId

    fun getSubBrandId(): Int = mainConfig.subBrandId

    /** The shop's online store (location) id that promotions are asked for; 0 when the config has none. */
    fun getLocationId(): Int = mainConfig.locationId

    /** The kind of store (location) list the shop shows, as the store list's arguments take it; 0 when the config has none. */
    fun getLocationListType(): Int = mainConfig.locationListType

    /** The app runs against the shop's QA servers (the setting's "environment" is "qa"). */
    fun isQaEnvironment(): Boolean = setting["environment"]?.asString == "qa"

    /** How the design-cloud home opens: WEBVIEW, NATIVE or DEFAULT (by the force-webview rules). */
    fun getAndroidQuasaTraOpenWay(): String = mainConfig.androidQuasaTraOpenWay ?: "DEFAULT"

    /** The store package the app updates from. */
    fun getAndroidPackageName(): String = mainConfig.androidPackageName ?: ""

    /** The app is updated by downloading the shop's own APK, not through Google Play. */
    fun getEnableAppUpdateOfAndroidNonGoogle(): Boolean = mainConfig.isEnableAppUpdateOfAndroidNonGoogle

    /** Where the shop's own APK is downloaded from. */
    fun getAndroidApkDownloadUrl(): String = mainConfig.androidApkDownloadUrl ?: ""

    fun getGooglePlayInAppUpdateControl(): GooglePlayInAppUpdateControl =
        mainConfig.googlePlayInAppUpdateControl ?: GooglePlayInAppUpdateControl()

    class GooglePlayInAppUpdateControl(
        private val isAndroidGooglePlayUser: Boolean = true,
        private val dcForceWebViewList: com.torlanix.core.model.bffmodel.welcomepage.DCForceWebViewList? = null,
    ) {
        /** The app was installed from Google Play, so Play's in-app update can be used. */
        fun isAndroidGooglePlayUser(): Boolean = isAndroidGooglePlayUser

        fun getDcForceWebViewList() = dcForceWebViewList ?: com.torlanix.core.model.bffmodel.welcomepage.DCForceWebViewList()
    }

    // The member display switches the server gives on each main page resume.
    fun setEnableMembershipCard(enabled: Boolean) = prefs.edit().putBoolean("isEnableMembershipCard", enabled).apply()
    fun isEnableMembershipCard(): Boolean = prefs.getBoolean("isEnableMembershipCard", false)
    fun setEnableStoredValue(enabled: Boolean) = prefs.edit().putBoolean("isEnableStoredValue", enabled).apply()
    fun isEnableStoredValue(): Boolean = prefs.getBoolean("isEnableStoredValue", false)
    fun setEnableStampPoint(enabled: Boolean) = prefs.edit().putBoolean("isEnableStampPoint", enabled).apply()
    fun isEnableStampPoint(): Boolean = prefs.getBoolean("isEnableStampPoint", false)
    fun setReceiptEntryConfig(walletSettingData: JsonObject?) = prefs.edit().putString("receiptEntryConfig", walletSettingData?.toString()).apply()
    fun setVipMemberDisplaySettings(json: String) = prefs.edit().putString("vipMemberDisplaySettings", json).apply()

    /** Screenshot detection is on when both the server's switch and the device allow it. */
    fun setEnableScreenshotDetectByServer(enabled: Boolean) = prefs.edit().putBoolean("isEnableScreenshotDetect", enabled).apply()
    fun isEnableScreenshotDetectByServer(): Boolean = prefs.getBoolean("isEnableScreenshotDetect", false)

    /** The shop home's tabs in order: tab type (MainTabsHelper.MainTabType name) to its title. */
    fun getShopHomeTabMap(): Map<String, String> = mainConfig.shopHomeTabMap ?: emptyMap()

    /** What the home tabs open: the SalePageList tab's category, the FacebookPage and custom page tabs' URLs. */
    class ShopHomeTabSetting(
        val salePageListCategoryId: Int? = null,
        val facebookPageUrl: String? = null,
        val cmsCustomPage1Url: String? = null,
        val cmsCustomPage2Url: String? = null,
    )

    fun getShopHomeTabSetting(): ShopHomeTabSetting = mainConfig.shopHomeTabSetting ?: ShopHomeTabSetting()

    /** An unknown or missing value counts as NONE. */
    fun getO2OBrandIdentityType(): com.torlanix.core.model.config.data.O2OBrandIdentityType =
        com.torlanix.core.model.config.data.O2OBrandIdentityType.entries.firstOrNull { it.name == mainConfig.o2oBrandIdentityType }
            ?: com.torlanix.core.model.config.data.O2OBrandIdentityType.NONE

    fun isShopBrandViewVisible(): Boolean = mainConfig.isShopBrandViewVisible

    /** Product cards show the sale price before the suggested (list) price. */
    fun isProductCardPriceFirst(): Boolean = mainConfig.isProductCardPriceFirst

    /** Product cards in lists show an add-to-cart button. */
    fun isProductCardAddToCartEnabled(): Boolean = mainConfig.isProductCardAddToCartEnabled

    /** Product lists re-arrange each page they receive by the selected order on the app side. */
    fun isArrangeSalePagesEnabled(): Boolean = mainConfig.isArrangeSalePagesEnabled
    /** Sale page lists pass their cards through the card view model (the shop's card style) before showing them. */
    fun isProductCardTransformEnabled(): Boolean = mainConfig.isProductCardTransformEnabled

    /** Sale page lists offer the large/grid/list switch; off: the grid only. */
    val isListModeSwitchEnabled: Boolean get() = mainConfig.isListModeSwitchEnabled

    fun getPointsPayConfig(): com.torlanix.core.model.point.PointsPayConfig =
        mainConfig.pointsPayConfig ?: com.torlanix.core.model.point.PointsPayConfig()

    fun getHomeHeaderConfig(): HomeHeaderConfig = mainConfig.homeHeaderConfig ?: HomeHeaderConfig()

    /** The brand view's two links; empty when not set. */
    fun getBrandLink1(): String = mainConfig.brandLink1 ?: ""

    fun getBrandLink2(): String = mainConfig.brandLink2 ?: ""

    /** The O2O brand's type, e.g. "family", which opens its links in the family web view. */
    fun getO2oBrandType(): String? = mainConfig.o2oBrandType

    fun isMemberFormRequired(): Boolean = mainConfig.isMemberFormRequired

    /** A module's setting from the main config's "modules"; off when not listed. */
    fun getModule(module: com.torlanix.core.model.config.data.Modules): com.torlanix.core.model.config.data.ModuleSetting =
        mainConfig.modules?.get(module.name) ?: com.torlanix.core.model.config.data.ModuleSetting()

    /** Location-based services (nearby stores). */
    fun getLbs(): Boolean = mainConfig.isLbsEnabled

    fun getCensorType(): String? = mainConfig.censorType

    /** The brand identity header is on unless its type is NONE; its left and right links are the brand view's two links. */
    fun isBrandIdentityEnabled(): Boolean = getO2OBrandIdentityType() != com.torlanix.core.model.config.data.O2OBrandIdentityType.NONE
    fun getLeftLink(): String = getBrandLink1()
    fun getRightLink(): String = getBrandLink2()

    /** The shop's other servers: the one server of the setting serves them all. */
    fun getAppServer(): String = getApiServer()
    fun getCdnServer(): String = getApiServer()
    fun getCmsServer(): String = getApiServer()
    fun getFtsApiServer(): String = getApiServer()
    fun getGraphQlServer(): String = getApiServer()

    /** The host of the shop's official site and of its app links: the web host. */
    fun getOfficialShopUrlHost(): String = getWebHost()
    fun getAppLinksDomain(): String = getWebHost()

    /** Web pages: an SSL error cancels the load unless the shop's settings say to ignore it. */
    fun isSslErrorIgnored(): Boolean = mainConfig.isSslErrorIgnored

    /** The language the shop's texts are asked in (its main config's, else zh-TW). */
    fun getLanguage(): String = mainConfig.language ?: "zh-TW"

    /** Adding a product always opens the SKU dialog, even when it has one SKU. */
    fun isSkuDialogAlwaysShown(): Boolean = mainConfig.isSkuDialogAlwaysShown

    /** A payment app's details (its package name), as the shop's settings give them; null when not set. */
    fun getThirdPartyAppInfo(type: com.torlanix.core.model.shoppingcart.EnumThirdPartyAppInfo): com.torlanix.core.model.shoppingcart.ThirdPartyAppInfo? =
        mainConfig.thirdPartyAppInfo?.get(type.name)

    fun getBrowserSetting(): BrowserSetting = mainConfig.browserSetting ?: BrowserSetting()

    fun getLoginConfig(): LoginConfig = mainConfig.loginConfig ?: LoginConfig()

    fun isModuleEnabled(module: com.torlanix.core.model.config.data.Modules): Boolean = getModule(module).isEnabled

    /** The login pages show the shop's own toolbar (in its page) instead of the app's. */
    fun isCustomToolbarEnabled(): Boolean = mainConfig.isCustomToolbarEnabled

    /** The app's application id (package name). */
    fun getApplicationId(): String = com.torlanix.TorlaNixApp.getAppContext().packageName

    /** Cookie domains of the shop's web and API hosts (host without port). */
    fun getWebDomain(): String = java.net.URI(getApiServer()).host

    fun getApiDomain(): String = java.net.URI(getApiServer()).host

    /** The domain the shop's web cookies (e.g. the pay page's "trace-fr") are set for: the web domain. */
    fun getCookieDomain(): String = getWebDomain()

    /** The shop's country, known from its currency. */
    fun getShopCountry(): ShopCountry = ShopCountry(getCurrency())

    /** Screenshot alerts on sensitive pages: on when the server and the device allow it. */
    fun isScreenshotDetectionEnabled(): Boolean = isEnableScreenshotDetectByServer()

    /** Hosts that web pages may not download from. */
    fun getDownloadUrlBlockList(): List<String> = mainConfig.downloadUrlBlockList ?: emptyList()

    /** The delivery ways (comma-separated ids) the product page lists; null: all of the shop's. */
    fun getIncludeShippingTypeIds(): String? = mainConfig.includeShippingTypeIds

    /** The pay ways (comma-separated ids) the product page lists; null: all of the shop's. */
    fun getIncludePaymentTypeIds(): String? = mainConfig.includePaymentTypeIds

    /** [shouldOpenNonHttpsInBrowser]: a plain-http page opens in the browser, not in the app. */
    class BrowserSetting(private val isOpenNonHttpsInBrowser: Boolean = false) {
        fun shouldOpenNonHttpsInBrowser(): Boolean = isOpenNonHttpsInBrowser
    }

    /** The shop home's header: pinned means it does not scroll off with the page. */
    class HomeHeaderConfig(private val isHeaderPinned: Boolean = false) {
        fun isHeaderPinned(): Boolean = isHeaderPinned
    }

    class MainConfig(
        val welcomeBackgroundColor: String? = null,
        val isBrandingShowEnabled: Boolean = false,
        val themeColor: String? = null,
        val currency: String? = null,
        val isCurrencyDescHidden: Boolean = false,
        val appSettings: AppSettings? = null,
        val isWalletPageEnabled: Boolean = false,
        val isStoredValuePageEnabled: Boolean = false,
        val walletLaunchOption: String? = null,
        val dialogStyle: String? = null,
        val shopHomeTabMap: Map<String, String>? = null,
        val shopHomeTabSetting: ShopHomeTabSetting? = null,
        val o2oBrandIdentityType: String? = null,
        val isShopBrandViewVisible: Boolean = false,
        val homeHeaderConfig: HomeHeaderConfig? = null,
        val brandLink1: String? = null,
        val brandLink2: String? = null,
        val o2oBrandType: String? = null,
        val isMemberFormRequired: Boolean = false,
        val brandId: Int = 0,
        val subBrandId: Int = 0,
        val androidQuasaTraOpenWay: String? = null,
        val androidPackageName: String? = null,
        val isEnableAppUpdateOfAndroidNonGoogle: Boolean = false,
        val androidApkDownloadUrl: String? = null,
        val googlePlayInAppUpdateControl: GooglePlayInAppUpdateControl? = null,
        val isSslErrorIgnored: Boolean = false,
        val language: String? = null,
        val isSkuDialogAlwaysShown: Boolean = false,
        val thirdPartyAppInfo: Map<String, com.torlanix.core.model.shoppingcart.ThirdPartyAppInfo>? = null,
        val browserSetting: BrowserSetting? = null,
        val downloadUrlBlockList: List<String>? = null,
        val isProductCardPriceFirst: Boolean = true,
        val isProductCardAddToCartEnabled: Boolean = false,
        val isArrangeSalePagesEnabled: Boolean = false,
        val isProductCardTransformEnabled: Boolean = false,
        val isListModeSwitchEnabled: Boolean = false,
        val pointsPayConfig: com.torlanix.core.model.point.PointsPayConfig? = null,
        val locationId: Int = 0,
        val locationListType: Int = 0,
        val modules: Map<String, com.torlanix.core.model.config.data.ModuleSetting>? = null,
        val isLbsEnabled: Boolean = false,
        val censorType: String? = null,
        val loginConfig: LoginConfig? = null,
        val storeStock: StoreStockConfig? = null,
        val productPage: ProductPageConfig? = null,
        val includeShippingTypeIds: String? = null,
        val includePaymentTypeIds: String? = null,
        val isCustomToolbarEnabled: Boolean = false,
    )

    /** The product page's settings: recommendation count, bottom-button UI, tags, SKU points pay, delivery row. */
    class ProductPageConfig(
        val salePageRecommendLimit: Int = 10,
        val isNewProductPageBottomButtonUI: Boolean = false,
        val isOnlyShowRestrictedPurchaseTag: Boolean = false,
        val isEnableSkuPointsPay: Boolean = false,
        val isDeliveryHidden: Boolean = false,
    )

    /** The product page's settings (defaults when the main config has none). */
    fun getConfig(): ProductPageConfig = mainConfig.productPage ?: ProductPageConfig()

    /** How many recommended products the product page asks for. */
    fun getSalePageRecommendLimit(): Int = getConfig().salePageRecommendLimit

    /** The store stock query's settings: shown on the product page, paged results, the all-out-of-stock hint, and its config id. */
    class StoreStockConfig(val isEnabled: Boolean = false, val isPagingEnabled: Boolean = false, val isAllStoreOutOfStockHintEnabled: Boolean = false, val configId: Int = 0)

    fun isStoreStockQueryEnabled(): Boolean = mainConfig.storeStock?.isEnabled ?: false
    fun isStoreStockPagingEnabled(): Boolean = mainConfig.storeStock?.isPagingEnabled ?: false
    fun isAllStoreOutOfStockHintEnabled(): Boolean = mainConfig.storeStock?.isAllStoreOutOfStockHintEnabled ?: false
    fun getConfigId(): Int = mainConfig.storeStock?.configId ?: 0

    /** The shop's login options: OTP login offered, third-party login shown in a Chrome Custom Tab. */
    class LoginConfig(private val isOtpLoginEnabled: Boolean = false, private val isChromeCustomTabEnabled: Boolean = false) {
        fun isOtpLoginEnabled(): Boolean = isOtpLoginEnabled
        fun isChromeCustomTabEnabled(): Boolean = isChromeCustomTabEnabled
    }

    class AppSettings(val quasaTraSetting: QuasaTraSetting = QuasaTraSetting())

    class QuasaTraSetting(val isNativeJmespathEnable: Boolean = false)
}
