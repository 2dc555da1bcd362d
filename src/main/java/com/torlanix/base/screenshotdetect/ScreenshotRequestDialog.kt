package com.torlanix.base.screenshotdetect

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.torlanix.R

/** Explains why the app asks for photo access (to notice screenshots of member data) before asking. */
class ScreenshotRequestDialog : DialogFragment() {
    private var onBtnClickListener: OnBtnClickListener? = null
    private var onDismissCallback: (() -> Unit)? = null

    fun setOnBtnClickListener(listener: OnBtnClickListener) {
        onBtnClickListener = listener
    }

    /** Runs whenever the dialog goes away, after the button's own listener. */
    fun setOnDismissCallback(callback: () -> Unit) {
        onDismissCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.screenshot_request_title)
            .setMessage(R.string.screenshot_request_message)
            .setPositiveButton(R.string.screenshot_request_allow) { _, _ -> onBtnClickListener?.onPositiveClick() }
            .setNegativeButton(R.string.screenshot_request_not_now) { _, _ -> onBtnClickListener?.onNegativeClick() }
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }
}
