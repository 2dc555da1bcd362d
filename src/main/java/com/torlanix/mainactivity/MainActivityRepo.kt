/*
 * Wraps TorlaNixApiClientV2 calls, each returning a Flowable. Most answers go through the private
 * data extension: unwrapped with dataOrThrow, parsed with one shared Gson into a model class, and
 * moved to the main thread. A few calls build their result another way. CMS theme ad info goes
 * through CmsThemeAdInfo.from, the static setting is wrapped in its response type, the LINE call
 * passes its ReturnCode through, and the member tier event is assembled from three JSON members.
 * The class also owns the lazily built popup ad time checker, whose values sit in their own
 * preferences file.
 */
package com.torlanix.mainactivity

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.ads.CmsThemeAdInfo
import com.torlanix.ads.google.image.GoogleAdTimeChecker
import com.torlanix.ads.google.image.GoogleAdTimeCheckerInfoDelegate
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.data.model.membertierevent.MemberTierEvent
import com.torlanix.data.model.shopapp.ShopStaticSetting
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.welcomepage.dataOrThrow
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/** The main page's server calls; every answer is delivered on the main thread. */
class MainActivityRepo(private val context: Context) {
    /**
     * One Gson instance serves every parse in this class.
     */
    private val gson = Gson()

    /** Paces the Google Ad Manager popup ad over the day; its times are kept in preferences. */
    val googleAdTimeChecker: GoogleAdTimeChecker by lazy {
        // Runs on the first access to googleAdTimeChecker; Kotlin's default lazy is synchronized,
        // so the checker is built only once.
        val prefs = context.getSharedPreferences("com.torlanix.popup.gam", Context.MODE_PRIVATE)
        GoogleAdTimeChecker(object : GoogleAdTimeCheckerInfoDelegate {
            // Each getter returns 0 when the value has never been stored.
            override fun getFrequencyPerDay() = prefs.getInt("frequencyPerDay", 0)
            // apply writes to disk in the background, but a read right after already sees the new
            // value.
            override fun setFrequencyPerDay(frequencyPerDay: Int) = prefs.edit().putInt("frequencyPerDay", frequencyPerDay).apply()
            override fun getStartTimeMillis() = prefs.getLong("startTime", 0L)
            override fun setStartTimeMillis(time: Long) = prefs.edit().putLong("startTime", time).apply()
            override fun getLastAdShowTimeMillis() = prefs.getLong("lastShowTime", 0L)
            override fun setLastAdShowTimeMillis(time: Long) = prefs.edit().putLong("lastShowTime", time).apply()
        })
    }

    /**
     * Parsing runs on whatever thread the source emits on; only what follows observeOn runs on the
     * main thread. If dataOrThrow or fromJson throws, map turns that into the stream's error.
     */
    private fun <T> Flowable<JsonObject>.data(type: Class<T>): Flowable<T> =
        map { gson.fromJson(it.dataOrThrow(), type) }.observeOn(AndroidSchedulers.mainThread())

    fun getShopStatus(shopId: Int, source: String): Flowable<ShopStatus> =
        TorlaNixApiClientV2.getShopStatus(shopId, source).data(ShopStatus::class.java)

    fun getAnnouncements(shopId: Int, appVersion: String, isLogin: Boolean): Flowable<AnnouncementWrapper> =
        TorlaNixApiClientV2.getAnnouncements(shopId, appVersion, isLogin).data(AnnouncementWrapper::class.java)

    fun getAppInfo(shopId: Int): Flowable<AppInfo> =
        TorlaNixApiClientV2.getAppInfo(shopId).data(AppInfo::class.java)

    /**
     * When dataOrThrow gives null, from receives an empty JsonObject instead.
     */
    fun getCmsThemeAdInfo(): Flowable<CmsThemeAdInfo> =
        TorlaNixApiClientV2.getCmsThemeAdInfo(NyConfigV2.getShopId())
            .map { CmsThemeAdInfo.from(it.dataOrThrow()?.asJsonObject ?: JsonObject()) }
            .observeOn(AndroidSchedulers.mainThread())

    /** The answer keeps its own form: data is null when the setting is not set. */
    fun getShopStaticSettingByGroupNameKey(shopId: Int, groupName: String, key: String): Flowable<ShopStaticSettingByGroupNameKeyResponse> =
        TorlaNixApiClientV2.getShopStaticSettingByGroupNameKey(shopId, groupName, key)
            .map { ShopStaticSettingByGroupNameKeyResponse(gson.fromJson(it.dataOrThrow(), ShopStaticSetting::class.java)) }
            .observeOn(AndroidSchedulers.mainThread())

    fun getVipMemberDisplaySettings(): Flowable<VIPMemberDisplaySettingsData> =
        TorlaNixApiClientV2.getVipMemberDisplaySettings(NyConfigV2.getShopId()).data(VIPMemberDisplaySettingsData::class.java)

    /**
     * The ReturnCode is passed through unparsed; only the thread changes.
     */
    fun sendLineFrInfo(shopId: Int, lineFrId: String): Flowable<ReturnCode> =
        TorlaNixApiClientV2.sendLineFrInfo(shopId, lineFrId).observeOn(AndroidSchedulers.mainThread())

    /**
     * A null ref id is sent as 0.
     */
    fun insertEmployeeReferee(info: EmployeeReferralCodeInfo, outerId: String, shopId: Int): Flowable<RefereeInsertWrapper> =
        TorlaNixApiClientV2.insertEmployeeReferee(shopId, info.getRefId() ?: 0, info.getRefType(), outerId)
            .data(RefereeInsertWrapper::class.java)

    /** The event with the member card and member level images; Data null means no event. */
    fun getMemberTierEvent(): Flowable<MainActivityActionController.Event.ShowMemberTierEvent> =
        TorlaNixApiClientV2.getMemberTierEvent(NyConfigV2.getShopId())
            .map { it.dataOrThrow()?.asJsonObject ?: throw NoSuchElementException("no member tier event") }
            .map {
                // A null data has already failed the stream with NoSuchElementException, which
                // subscribers see as an error rather than an empty result. Each image URL is read
                // only when its member is a JSON primitive, so a missing, JSON-null, object or
                // array member gives null.
                MainActivityActionController.Event.ShowMemberTierEvent(
                    gson.fromJson(it["event"], MemberTierEvent::class.java),
                    it["backgroundImageUrl"]?.takeIf { url -> url.isJsonPrimitive }?.asString,
                    it["iconImageUrl"]?.takeIf { url -> url.isJsonPrimitive }?.asString,
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
}
