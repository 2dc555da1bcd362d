package com.torlanix.base.gcm

import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.welcomepage.dataOrThrow

/** Registers this device's push token with the shop, so its notifications reach the device. */
class GcmRegister {
    /** [token] is the token FCM handed to the service; [firebaseToken] the one read back from FCM, if any. */
    suspend fun registerToken(token: String, firebaseToken: String?) {
        WebApiClient.registerPushToken(NyConfigV2.getShopId(), IdManager.getDeviceId(), token, firebaseToken ?: "").dataOrThrow()
    }
}
