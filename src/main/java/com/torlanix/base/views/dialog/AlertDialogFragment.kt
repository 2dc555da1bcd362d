/*
 * The builder makes one fragment up front. Texts go into a Bundle, and the listeners are set
 * straight on that fragment. show attaches the Bundle as the fragment's arguments and shows it
 * under a fixed tag. onCreateDialog reads each text back by key, and a key that was never set
 * reads as null.
 */
package com.torlanix.base.views.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * An alert with a message and a positive button, built by [AlertDialogFragmentBuilder]. The texts
 * survive recreation; the button's listener does not, so a recreated dialog's button only closes it.
 */
class AlertDialogFragment : DialogFragment() {
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the fragment is shown without arguments, so it has to come through the
        // builder's show.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(args.getString(ARG_POSITIVE), positiveListener)
            .setNegativeButton(args.getString(ARG_NEGATIVE), negativeListener)
            .create()
    }

    /**
     * Setters may be called in any order before show, since each one writes only into args or into
     * the fragment.
     */
    class AlertDialogFragmentBuilder(private val activity: FragmentActivity) {
        private val fragment = AlertDialogFragment()
        private val args = Bundle()

        /**
         * Goes on the fragment itself, not into args.
         */
        fun setCancelable(cancelable: Boolean) = apply { fragment.isCancelable = cancelable }

        fun setMessage(message: String) = apply { args.putString(ARG_MESSAGE, message) }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener?) = apply {
            args.putString(ARG_POSITIVE, text)
            fragment.positiveListener = listener
        }

        /**
         * Both this and setMessageResId resolve the resource right away with the activity and
         * store the text.
         */
        fun setMessage(@androidx.annotation.StringRes message: Int) = setMessage(activity.getString(message))
        /**
         * Unlike setMessage(String), this accepts null, which leaves the dialog without a message.
         */
        fun setMessageText(message: String?) = apply { args.putString(ARG_MESSAGE, message) }
        fun setTitle(@androidx.annotation.StringRes title: Int) = setTitleText(activity.getString(title))
        fun setTitleText(title: String?) = apply { args.putString(ARG_TITLE, title) }

        fun setMessageResId(@androidx.annotation.StringRes message: Int) = setMessage(activity.getString(message))

        fun setPositiveButton(@androidx.annotation.StringRes text: Int, listener: DialogInterface.OnClickListener?) =
            setPositiveButton(activity.getString(text), listener)

        /**
         * Only a resource id is taken here, and it is resolved at once like the other resource
         * setters.
         */
        fun setNegativeButton(@androidx.annotation.StringRes text: Int, listener: DialogInterface.OnClickListener?) = apply {
            args.putString(ARG_NEGATIVE, activity.getString(text))
            fragment.negativeListener = listener
        }

        fun show() {
            // The arguments must be attached before show, because onCreateDialog needs them.
            fragment.arguments = args
            fragment.show(activity.supportFragmentManager, TAG)
        }
    }

    private companion object {
        const val TAG = "AlertDialogFragment"
        /**
         * Bundle keys; the same key names the same text in the builder and in onCreateDialog.
         */
        const val ARG_MESSAGE = "message"
        const val ARG_TITLE = "title"
        const val ARG_POSITIVE = "positive"
        const val ARG_NEGATIVE = "negative"
    }
}
