package com.torlanix.settings

import android.content.Context
import com.torlanix.R
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.settings.models.SettingItem

/**
 * Builds the settings rows and does what they ask: the push-notification switch is kept on the
 * device (on by default); logout ends the member's session.
 */
class SettingsPresenter(private val view: SettingsContract.View, private val context: Context) : SettingsContract.Presenter {
    private val prefs = context.getSharedPreferences("com.torlanix.settings", Context.MODE_PRIVATE)

    fun isPushEnabled(): Boolean = prefs.getBoolean(KEY_PUSH, true)

    fun loadItems() {
        view.showLoading()
        view.showItems(items())
        view.hideLoading()
    }

    fun togglePush() {
        prefs.edit().putBoolean(KEY_PUSH, !isPushEnabled()).apply()
        loadItems()
    }

    fun logout() {
        ModuleProvider.getInstance().loginManager.logout()
        if (LoginStatusHelper.isLoggedIn()) view.onLogoutFailed() else view.onLogoutSuccess()
    }

    private fun items() = buildList {
        add(SettingItem(0, s(R.string.setting_section_notification)))
        add(SettingItem(1, s(R.string.setting_push_notification), isChecked = isPushEnabled()))
        add(SettingItem(6, s(R.string.setting_section_app)))
        add(SettingItem(16, s(R.string.setting_language)))
        add(SettingItem(17, s(R.string.setting_about_us)))
        add(SettingItem(18, s(R.string.setting_licenses)))
        add(SettingItem(15, s(R.string.setting_feature_update), s(R.string.setting_feature_update_summary)))
        add(SettingItem(22, s(R.string.setting_restart_app)))
        add(SettingItem(14, s(R.string.setting_version), NyConfigV2.versionName))
        if (LoginStatusHelper.isLoggedIn()) {
            add(SettingItem(11, s(R.string.setting_section_account)))
            add(SettingItem(19, s(R.string.setting_logout)))
        }
    }

    private fun s(id: Int): String = context.getString(id)

    private companion object {
        const val KEY_PUSH = "isPushNotificationEnabled"
    }
}
