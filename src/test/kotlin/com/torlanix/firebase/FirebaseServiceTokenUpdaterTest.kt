package com.torlanix.firebase

import com.torlanix.core.global.config.id.IdManager
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.server
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseServiceTokenUpdaterTest {
    /** A new FCM token handed to the push service is registered with the shop under this device. */
    @Test
    fun newPushTokenReachesTheShop() {
        server
        launchMain()
        Robolectric.buildService(FirebaseServiceTokenUpdater::class.java).create().get().onNewToken("fcm-token-1")
        assertTrue(idleUntil {
            server.store.getAsJsonObject("pushTokens")?.getAsJsonObject(IdManager.getDeviceId())?.get("token")?.asString == "fcm-token-1"
        })
    }
}
