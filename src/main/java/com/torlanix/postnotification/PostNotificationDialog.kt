package com.torlanix.postnotification

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.torlanix.MainPageActionControlListener
import com.torlanix.R

/** Tells the member what notifications bring before Android 13's permission prompt. */
class PostNotificationDialog : DialogFragment() {
    private var mode = PostNotificationMode.REQUEST
    private var onConfirm: (() -> Unit)? = null

    fun setMode(mode: PostNotificationMode) {
        this.mode = mode
    }

    /** Runs on "Continue"; "Not now" closes the dialog and lets the main page go on. */
    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.post_notification_title)
            .setMessage(R.string.post_notification_message)
            .setPositiveButton(R.string.post_notification_continue) { _, _ -> onConfirm?.invoke() }
            .setNegativeButton(R.string.post_notification_not_now) { _, _ ->
                (activity as? MainPageActionControlListener)?.refreshMainPage()
            }
            .create()
}
