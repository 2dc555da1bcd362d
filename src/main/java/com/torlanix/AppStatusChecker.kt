package com.torlanix

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.welcomepage.WelcomePageRepoV2
import com.torlanix.welcomepage.dataOrThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * The shop's gate: an off-line shop (its app notification is not "online") shows its message, a
 * disabled app shows the app-disabled popup, and either stops the launch.
 */
class AppStatusChecker(private val activity: Activity) {

    /** False when the launch must stop. Both lookups run at once in the given scope. */
    suspend fun check(scope: CoroutineScope): Boolean {
        val notification = scope.async { WelcomePageRepoV2(activity).getAppNotification() }
        val status = scope.async { WebApiClient.getShopStatus(NyConfigV2.getShopId(), "Android").dataOrThrow()?.asJsonObject }
        val appNotification = notification.await()
        if (appNotification.Status != "online") {
            showOfflineMessage(appNotification.OfflineMessage)
            return false
        }
        if (status.await()?.get("IsEnable")?.asBoolean != true) {
            showAppDisableDialog()
            return false
        }
        return true
    }

    /** Cannot be dismissed: OK closes the app. */
    fun showOfflineMessage(message: String?) {
        showClosingDialog(message ?: activity.getString(R.string.app_offline_message))
    }

    fun showAppDisableDialog() {
        showClosingDialog(activity.getString(R.string.app_disable_message))
    }

    private fun showClosingDialog(message: String) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> activity.finish() }
            .show()
    }
}
