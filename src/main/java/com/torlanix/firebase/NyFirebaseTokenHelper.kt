/*
 * Wraps the asynchronous FCM token request in a suspend function that yields the token, or null
 * after reporting any failure to Crashlytics.
 */
package com.torlanix.firebase

import com.google.firebase.messaging.FirebaseMessaging
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class NyFirebaseTokenHelper {
    /**
     * The catch covers exceptions thrown while starting the request; failures of the task itself
     * arrive through the listener's else branch instead.
     */
    suspend fun getFCMToken(): String? = suspendCoroutine { continuation ->
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    continuation.resume(task.result)
                } else {
                    task.exception?.let { recordException(it) }
                    continuation.resume(null)
                }
            }
        } catch (t: Throwable) {
            recordException(t)
            continuation.resume(null)
        }
    }

    private fun recordException(t: Throwable) {
        NyCrashlytics.getInstance().recordException(t)
    }
}
