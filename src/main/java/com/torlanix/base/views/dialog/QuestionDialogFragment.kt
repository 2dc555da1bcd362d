/*
 * The builder stores string resource ids in the arguments and sets listeners straight on the one
 * fragment it creates. show attaches the arguments and shows the fragment. onCreateDialog turns
 * each id back into text in the fragment's own context.
 */
package com.torlanix.base.views.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/** A question with a title, a message, and yes / no buttons, built by [QuestionDialogFragmentBuilder]. */
class QuestionDialogFragment : DialogFragment() {
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // getInt returns 0 for a key never put, and 0 is no resource id, so an unset part becomes
        // null instead of being looked up. Without setTitle, for example, the title is null.
        fun text(key: String) = args.getInt(key).takeIf { it != 0 }?.let { getString(it) }
        return AlertDialog.Builder(requireContext())
            .setTitle(text(TITLE))
            .setMessage(text(MESSAGE))
            .setPositiveButton(text(POSITIVE), positiveListener)
            .setNegativeButton(text(NEGATIVE), negativeListener)
            .create()
    }

    class QuestionDialogFragmentBuilder(private val activity: FragmentActivity) {
        private val fragment = QuestionDialogFragment()
        private val args = Bundle()

        /**
         * Ids rather than strings are stored, so the text is resolved only when the dialog is
         * built.
         */
        fun setTitle(@StringRes title: Int) = apply { args.putInt(TITLE, title) }
        fun setMessage(@StringRes message: Int) = apply { args.putInt(MESSAGE, message) }
        fun setPositiveButton(@StringRes text: Int, listener: DialogInterface.OnClickListener?) = apply {
            args.putInt(POSITIVE, text)
            fragment.positiveListener = listener
        }
        fun setNegativeButton(@StringRes text: Int, listener: DialogInterface.OnClickListener?) = apply {
            args.putInt(NEGATIVE, text)
            fragment.negativeListener = listener
        }

        fun show() {
            // The arguments must be attached before show, because onCreateDialog requires them.
            fragment.arguments = args
            fragment.show(activity.supportFragmentManager, "QuestionDialogFragment")
        }
    }

    private companion object {
        const val TITLE = "title"
        const val MESSAGE = "message"
        const val POSITIVE = "positive"
        const val NEGATIVE = "negative"
    }
}
