package com.torlanix.memberzone

import com.torlanix.base.api.LoginApiClient
import com.torlanix.data.model.login.PasswordSetting

/** The member's password settings (the rules a new password must meet), as the login view model reads them. */
class PasswordSettingRepository {
    suspend fun getPasswordSetting(shopId: Int): PasswordSetting? = LoginApiClient.getPasswordSetting(shopId).Data
}
