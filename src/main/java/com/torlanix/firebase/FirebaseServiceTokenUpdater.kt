/*
 * Hands each new FCM token to updateFirebaseTokenSafely on a background IO coroutine, inside a
 * scope the service owns and cancels when the service is destroyed.
 */
package com.torlanix.firebase

import android.content.pm.ApplicationInfo
import com.google.firebase.messaging.FirebaseMessagingService
import com.torlanix.base.gcm.GcmRegister
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The FCM service: each new push token is registered with the shop. */
class FirebaseServiceTokenUpdater : FirebaseMessagingService() {
    internal val firebaseTokenHelper = NyFirebaseTokenHelper()
    internal val gcmRegister = GcmRegister()
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onNewToken(token: String) {
        // FLAG_DEBUGGABLE is one bit in applicationInfo.flags. Masking it out and comparing with
        // zero tells whether this build is debuggable.
        val isDebugMode = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        scope.launch { updateFirebaseTokenSafely(isDebugMode, token) }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
