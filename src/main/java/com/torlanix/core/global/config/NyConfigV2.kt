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
    private var mainConfig = MainConfig()

    fun init(context: Context) {
        setting = context.assets.open("shop_config.json").bufferedReader().use { JsonParser.parseReader(it).asJsonObject }
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        mainConfig = prefs.getString(KEY_MAIN_CONFIG, null)?.let { Gson().fromJson(it, MainConfig::class.java) } ?: MainConfig()
    }

    /** Base URL of the shop's API, without a trailing slash. */
    fun getApiServer(): String = setting["server"].asString.trimEnd('/')

    fun getAppVersionName(): String = setting["appVersionName"].asString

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

    fun getWelcomeBackgroundColor(): String? = mainConfig.welcomeBackgroundColor

    fun isBrandingShowEnabled(): Boolean = mainConfig.isBrandingShowEnabled

    fun getThemeColor(): String? = mainConfig.themeColor

    fun getCurrency(): String = mainConfig.currency ?: "TWD"

    fun getAppSettings(): AppSettings = mainConfig.appSettings ?: AppSettings()

    class MainConfig(
        val welcomeBackgroundColor: String? = null,
        val isBrandingShowEnabled: Boolean = false,
        val themeColor: String? = null,
        val currency: String? = null,
        val appSettings: AppSettings? = null,
    )

    class AppSettings(val quasaTraSetting: QuasaTraSetting = QuasaTraSetting())

    class QuasaTraSetting(val isNativeJmespathEnable: Boolean = false)
}
