/*
 * Defines the settings screen's view contract: showing loading, items, messages and errors,
 * reporting logout results, opening other screens, and restarting or refreshing itself. The
 * presenter interface declares no methods.
 */
package com.torlanix.settings

interface SettingsContract {
    interface View {

        fun showLoading()
        fun showItems(itemList: kotlin.collections.List<com.torlanix.settings.models.ISettingItem>)
        fun showMessage(message: kotlin.String?)
        fun hideLoading()
        fun showLogoutDialog()
        fun onLogoutSuccess()
        fun onLogoutFailed()
        fun showNetworkError()
        fun openLanguageSetting()
        fun openAboutUs()
        fun openLicenses()
        fun openFeatureUpdate()
        fun restartApp()
        fun showEmailVerifyHint()
        fun showSmsVerifyHint()
        fun setShowEmployee(isShowEmployee: Boolean)
        fun refreshView()
    }

    interface Presenter {
    }
}
