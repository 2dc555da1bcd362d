/*
 * The builder keeps the title text and listener itself. show then creates a new fragment, puts the
 * title in its arguments, sets the listener as a field and shows it under a fixed tag. The title
 * lives in the arguments, but the listener is only a field.
 */
package com.torlanix.base.views.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torlanix.R

/** An error dialog with a title and an OK button, which runs the given listener. */
class ErrorDialogFragment : DialogFragment() {
    private var onPositive: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(TITLE))
            .setPositiveButton(R.string.ok, onPositive)
            .create()

    class ErrorDialogFragmentBuilder(private val activity: FragmentActivity) {
        private var title: String? = null
        private var onPositive: DialogInterface.OnClickListener? = null

        // Resolved to text now; without setTitle the title stays null and the dialog shows none.
        fun setTitle(@StringRes titleId: Int) = apply { title = activity.getString(titleId) }
        fun setPositiveButtonListener(listener: DialogInterface.OnClickListener) = apply { onPositive = listener }

        // Returns the shown fragment, so the caller can dismiss it later.
        fun show() = ErrorDialogFragment().also {
            it.arguments = Bundle().apply { putString(TITLE, title) }
            // Set before show, so onCreateDialog sees the listener.
            it.onPositive = onPositive
            it.show(activity.supportFragmentManager, "ErrorDialogFragment")
        }
    }

    private companion object {
        const val TITLE = "title"
    }
}
