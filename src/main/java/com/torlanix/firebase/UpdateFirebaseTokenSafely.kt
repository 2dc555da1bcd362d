/*
 * Fetches the FCM token and registers it with the given token when that token is non-empty;
 * failures are swallowed and handled only in debug mode.
 */
package com.torlanix.firebase

import com.torlanix.base.retrofit.ApiErrorHandler

internal suspend fun FirebaseServiceTokenUpdater.updateFirebaseTokenSafely(isDebugMode: Boolean, token: String?) {
    try {
        val firebaseToken = firebaseTokenHelper.getFCMToken()
        if (!token.isNullOrEmpty()) {
            gcmRegister.registerToken(token, firebaseToken)
        }
    } catch (t: Throwable) {
        if (isDebugMode) ApiErrorHandler.handle(t)
    }
}
