package com.torlanix.welcomepage

import com.torlanix.base.config.ShoppingCartWebViewPrefs
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.utils.locale.LocaleUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.data.model.productcard.TemplateField
import com.torlanix.data.model.productcard.TemplateResponse
import com.torlanix.welcomepage.data.AppNotification
import com.torlanix.welcomepage.data.AppProfile
import java.util.UUID

/** A failed answer of the shop's API, with its ReturnCode. */
class ApiReturnCodeException(val returnCode: String, val returnMessage: String?) : Exception("$returnCode: $returnMessage")

/** The Data of an API0001 answer; any other ReturnCode throws. */
fun JsonObject.dataOrThrow(): JsonElement? {
    val code = get("ReturnCode")?.asString ?: ""
    if (code != "API0001") throw ApiReturnCodeException(code, get("Message")?.takeIf { it.isJsonPrimitive }?.asString)
    return get("Data")?.takeUnless { it.isJsonNull }
}

/**
 * The launch's server calls. Each settings document the shop serves is saved under its name in
 * the launch preferences, where the screens that use it read it.
 */
class WelcomePageRepoV2(private val context: Context) {
    private val gson = Gson()
    private val shopId get() = NyConfigV2.getShopId()
    private val configs get() = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE)
    private val device get() = context.getSharedPreferences("com.torlanix.device", Context.MODE_PRIVATE)

    private suspend fun config(name: String): JsonElement? = WebApiClient.getConfig(name, shopId).dataOrThrow()

    private fun save(name: String, data: JsonElement?) {
        configs.edit().putString(name, data?.toString()).apply()
    }

    suspend fun fetchAwsConfig(): JsonElement? = config("aws")

    fun saveAwsConfig(config: JsonElement) = save("aws", config)

    suspend fun fetchAwsS3Config(): JsonElement? = config("awss3")

    fun saveAwsS3Config(config: JsonElement) = save("awss3", config)

    suspend fun fetchGoogleAdManagerSetting() = save("googleadmanager", config("googleadmanager"))

    suspend fun fetchLanguageSettings() = save("language", config("language"))

    suspend fun fetchJooiiCmsRecommendationSetting() = save("jooii", config("jooii"))

    suspend fun fetchNewCouponCenterConfig() = save("couponcenter", config("couponcenter"))

    /** The shop's remote switches; the web cart (V2) switch goes to the cart's settings. */
    suspend fun fetchAndSaveRemoteConfig() = config("remoteconfig").let { remote ->
        save("remoteconfig", remote)
        ShoppingCartWebViewPrefs(context).setCartV2Enabled(remote?.asJsonObject?.get(ShoppingCartWebViewPrefs.KEY_CART_V2_ENABLED)?.asBoolean == true)
    }

    suspend fun fetchAndSaveMainConfig() {
        NyConfigV2.saveMainConfig(config("main").toString())
    }

    suspend fun fetchAndSaveLibrary() = save("library", config("library"))

    suspend fun fetchAndSaveWelcomePageAlert() = save("welcomealert", config("welcomealert"))

    suspend fun fetchAndSaveStyle() = save("style", config("style"))

    suspend fun fetchSearchConfig() = save("search", config("search"))

    suspend fun fetchStoreStockConfig() = save("storestock", config("storestock"))

    suspend fun fetchProductRecommendationSetting() = save("recommendation", config("recommendation"))

    suspend fun fetchAndSaveCustomFieldTemplateV2(extract: (TemplateResponse) -> List<TemplateField>?) {
        extract(WebApiClient.getCustomFieldTemplate(shopId))?.let { save("customfield", gson.toJsonTree(it)) }
    }

    suspend fun getCurrentAppProfile(): AppProfile =
        gson.fromJson(WebApiClient.getAppProfile(shopId).dataOrThrow(), AppProfile::class.java)

    fun saveAppProfile(appProfile: AppProfile) = save("appprofile", gson.toJsonTree(appProfile))

    fun applyProfileSettings(appProfile: AppProfile) {
        NyConfigV2.setMarket(appProfile.market)
    }

    /** The profile's language is only the start: a language the member chose stays. */
    fun applyLocaleSettings(settings: AppProfile.LocaleSettings) {
        val language = settings.language ?: return
        if (!context.getSharedPreferences(LocaleUtils.PREFS, Context.MODE_PRIVATE).contains(LocaleUtils.KEY_LANGUAGE)) {
            LocaleUtils.saveLanguage(context, language)
        }
    }

    /** A session the server no longer knows is dropped; a live one refreshes the member's ids. */
    suspend fun checkLogin() {
        if (!LoginStatusHelper.isLoggedIn()) return
        val data = WebApiClient.checkLogin(shopId).dataOrThrow()?.asJsonObject
        if (data?.get("IsLogin")?.asBoolean == true) {
            MemberStorage.save(data.get("MemberId")?.asString, data.get("MemberCode")?.asString)
        } else {
            TorlaNixCookieStore.clear()
        }
    }

    /** Registers this install under its own id, kept across launches. */
    suspend fun register() {
        val guid = device.getString("guid", null) ?: UUID.randomUUID().toString().also { device.edit().putString("guid", it).apply() }
        val data = WebApiClient.registerDevice(shopId, guid, "Android").dataOrThrow()?.asJsonObject
        device.edit().putString("token", data?.get("Token")?.asString).apply()
    }

    suspend fun syncMemberDisplaySettings() {
        if (LoginStatusHelper.isLoggedIn()) save("memberdisplay", WebApiClient.getMemberDisplaySettings(shopId).dataOrThrow())
    }

    suspend fun getAppNotification(): AppNotification =
        gson.fromJson(WebApiClient.getAppNotification(shopId).dataOrThrow(), AppNotification::class.java)

    /** Drops the settings of the last launch, so this launch starts from what the server says. */
    fun reset() {
        configs.edit().clear().apply()
    }

    companion object {
        const val CONFIG_PREFS = "com.torlanix.welcomepage.config"
    }
}
