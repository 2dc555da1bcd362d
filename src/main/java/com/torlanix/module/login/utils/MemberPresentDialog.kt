package com.torlanix.module.login.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.base.modulecontract.login.MemberPresentDialogPresentType
import com.torlanix.module.login.R

/** The login module's dialogs for a member's present and for an error. */
class MemberPresentDialog {
    /** Shows the present: a title by its type, its name, the gift icon when asked; OK calls [confirmClickListener]. */
    fun b(
        context: Context,
        presentName: String?,
        presentType: MemberPresentDialogPresentType,
        shouldShowIcon: Boolean,
        confirmClickListener: () -> Unit,
    ) {
        val title = when (presentType) {
            MemberPresentDialogPresentType.Coupon -> R.string.login_member_present_coupon
            MemberPresentDialogPresentType.Point -> R.string.login_member_present_point
        }
        AlertDialog.Builder(context).setTitle(title).setMessage(presentName)
            .apply { if (shouldShowIcon) setIcon(R.drawable.login_member_present_icon) }
            .setPositiveButton(R.string.login_ok) { _, _ -> confirmClickListener() }
            .show()
    }

    /** Shows [message] with OK ([confirmClickListener]), a cancel button when [needCancelBtn] and a third button when titled. */
    fun c(
        context: Context,
        message: String?,
        thirdButtonTitle: String?,
        needCancelBtn: Boolean,
        confirmClickListener: () -> Unit,
    ) {
        AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(R.string.login_ok) { _, _ -> confirmClickListener() }
            .apply { if (needCancelBtn) setNegativeButton(R.string.login_cancel, null) }
            .apply { if (thirdButtonTitle != null) setNeutralButton(thirdButtonTitle, null) }
            .show()
    }
}
