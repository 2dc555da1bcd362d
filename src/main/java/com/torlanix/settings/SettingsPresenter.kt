package com.torlanix.settings

import android.content.Context
import com.torlanix.R
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.model.config.data.Modules
import com.torlanix.data.model.memberzone.VipMemberData
import com.torlanix.data.model.notify.NotifyProfileReturnCode
import com.torlanix.settings.models.SettingItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds the settings rows and does what they ask: the push-notification switch is the device's push
 * profile on the shop's server (every kind on or off together); a member whose email or phone is not
 * verified gets a row that says so; the employee who referred the member is shown; logout ends the
 * member's session.
 */
class SettingsPresenter(private val view: SettingsContract.View, private val context: Context) : SettingsContract.Presenter {
    private val scope = MainScope()
    private var profile: NotifyProfileReturnCode? = null
    private var member: VipMemberData? = null

    fun isPushEnabled(): Boolean = profile?.Data?.APPPushProfileList?.any { it.switchValue } == true

    /** Loads the device's push profile and, for a member, the member's data (in memory: it has the phone, which no plain preferences keep), then the rows. */
    fun loadItems() {
        view.showLoading()
        scope.launch {
            profile = runCatching { withContext(Dispatchers.IO) { TorlaNixApiClientV2.getNotifyProfile(IdManager.getDeviceId()).blockingFirst() } }.getOrNull()
            member = if (!LoginStatusHelper.isLoggedIn()) null else runCatching {
                WebApiClient.getVipMemberData(NyConfigV2.getShopId(), NyConfigV2.getModule(Modules.LocationMember).isEnabled).body()
            }.getOrNull()?.Data
            if (profile == null) view.showNetworkError()
            val employee = NySetting(context).employeeName.takeIf { it.isNotEmpty() }?.let { name -> "$name (${NySetting(context).employeeId})" }
            view.setShowEmployee(employee != null)
            view.showItems(items(employee))
            view.hideLoading()
        }
    }

    /** Turns every kind of push message on or off together, on the shop's server. */
    fun togglePush() {
        val current = profile ?: return view.showNetworkError()
        val enable = !isPushEnabled()
        current.Data.APPPushProfileList.forEach { it.switchValue = enable }
        view.showLoading()
        scope.launch {
            val saved = runCatching { withContext(Dispatchers.IO) { TorlaNixApiClientV2.updateNotifyProfile(current).blockingFirst() } }.getOrNull()
            if (saved?.ReturnCode != "API0001") view.showNetworkError()
            loadItems()
        }
    }

    /** The login module's logout (it also ends the session on the server). */
    fun logout() {
        ModuleProvider.getInstance().loginManager.logout()
        if (LoginStatusHelper.isLoggedIn()) view.onLogoutFailed() else view.onLogoutSuccess()
    }

    private fun items(employee: String?) = buildList {
        add(SettingItem(0, s(R.string.setting_section_notification)))
        add(SettingItem(1, s(R.string.setting_push_notification), isChecked = isPushEnabled()))
        member?.takeIf { !it.IsEmailVerified }?.let { add(SettingItem(7, s(R.string.setting_email_notification), s(R.string.setting_email_verify_hint))) }
        member?.takeIf { !it.IsCellPhoneVerified }?.let { add(SettingItem(20, s(R.string.setting_sms_notification), s(R.string.setting_sms_verify_hint))) }
        add(SettingItem(6, s(R.string.setting_section_app)))
        add(SettingItem(16, s(R.string.setting_language)))
        add(SettingItem(17, s(R.string.setting_about_us)))
        add(SettingItem(18, s(R.string.setting_licenses)))
        add(SettingItem(15, s(R.string.setting_feature_update), s(R.string.setting_feature_update_summary)))
        add(SettingItem(22, s(R.string.setting_restart_app)))
        add(SettingItem(14, s(R.string.setting_version), NyConfigV2.versionName))
        if (LoginStatusHelper.isLoggedIn()) {
            add(SettingItem(11, s(R.string.setting_section_account)))
            employee?.let { add(SettingItem(14, s(R.string.setting_employee), it)) }
            add(SettingItem(19, s(R.string.setting_logout)))
        }
    }

    private fun s(id: Int): String = context.getString(id)
}
