package com.torlanix.announcement

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.torlanix.R
import com.torlanix.base.modulecontract.login.ILoginManager
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.bffmodel.mainactivity.ForceLogout
import com.torlanix.mainactivity.MainActivityActionController

/**
 * Logs a member out when the server lists a force-logout entry not yet handled on this device.
 * The member is told why first; the logout happens when the dialog is closed, and only then is the
 * entry marked handled (a member who leaves before that is asked again on the next start).
 */
class ForceLogoutHelper(
    private val activity: Activity,
    private val loginManager: ILoginManager,
    private val actionController: MainActivityActionController,
    private val onChecked: (hasForceLogout: Boolean) -> Unit,
) {
    /** Kept apart from the announcements' ids, which may be the same numbers. */
    private val prefs = AnnouncementSharedPreferencesHelper(activity, "com.torlanix.announcement.forcelogout")
    private var pendingId: Long? = null

    fun check(forceLogoutList: List<ForceLogout>) {
        val entry = forceLogoutList.firstOrNull { !prefs.isShown(it.id) }?.takeIf { LoginStatusHelper.isLoggedIn() }
        if (entry != null) {
            pendingId = entry.id
            actionController.setForceLogoutMessage(entry.message)
        }
        onChecked(entry != null)
    }

    fun showForceLogoutDialog(message: String) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ ->
                loginManager.logout()
                pendingId?.let { prefs.setShown(it) }
                actionController.onActionFinished()
            }
            .show()
    }
}
