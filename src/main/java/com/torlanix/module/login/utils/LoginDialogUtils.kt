package com.torlanix.module.login.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.torlanix.module.login.R

/** The login screens' alert and confirm dialogs. */
object LoginDialogUtils {
    @JvmStatic
    fun showAlertDialog(context: Context, title: String, message: String, confirm: DialogInterface.OnClickListener, cancel: DialogInterface.OnClickListener?) =
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.login_ok, confirm)
            .apply { if (cancel != null) setNegativeButton(R.string.login_cancel, cancel) }.show()

    /** A dialog with one OK button ([dismiss]: called when it closes). */
    @JvmStatic
    fun showOneButtonDialog(context: Context, title: String, message: String, confirm: DialogInterface.OnClickListener, dismiss: DialogInterface.OnDismissListener?) =
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.login_ok, confirm)
            .setOnDismissListener(dismiss).show()

    /** A dialog with a [positive] button and, when its text is not empty, a [negative] one. */
    @JvmStatic
    fun showTwoButtonDialog(
        context: Context, title: String, message: String,
        positive: String, onPositive: DialogInterface.OnClickListener?,
        negative: String, onNegative: DialogInterface.OnClickListener?,
        dismiss: DialogInterface.OnDismissListener?,
    ) = AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positive, onPositive)
        .apply { if (negative.isNotEmpty()) setNegativeButton(negative, onNegative) }
        .setOnDismissListener(dismiss).show()

    /** [showAlertDialog] for a screen that may have left (no [context]: nothing opens). */
    @JvmStatic
    fun showDialog(context: Context?, title: String, message: String?, confirm: DialogInterface.OnClickListener, cancel: DialogInterface.OnClickListener?) =
        context?.let { showAlertDialog(it, title, message.orEmpty(), confirm, cancel) }

    @JvmStatic
    fun showErrorDialog(context: Context, message: String, confirm: DialogInterface.OnClickListener) =
        showAlertDialog(context, "", message, confirm, null)

    @JvmStatic
    fun showConfirmDialog(context: Context, message: String, confirm: DialogInterface.OnClickListener, cancel: DialogInterface.OnClickListener) =
        showAlertDialog(context, "", message, confirm, cancel)

    /** Cancel comes first here, as the callers pass it: [cancel], then [confirm]. */
    @JvmStatic
    fun showTitledConfirmDialog(context: Context, title: String, message: String, cancel: DialogInterface.OnClickListener, confirm: DialogInterface.OnClickListener) =
        showAlertDialog(context, title, message, confirm, cancel)

    @JvmStatic
    fun showLoginWithSmsDialog(context: Context, confirm: DialogInterface.OnClickListener, cancel: DialogInterface.OnClickListener) =
        showAlertDialog(context, "", context.getString(R.string.login_with_sms_dialog_message), confirm, cancel)
}
