package com.torlanix.base.views.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.torlanix.R

object DialogUtils {
    /** Asks the user to log in: login, cancel; onCancel runs when it is cancelled either way. */
    @JvmStatic
    fun showLoginDialog(
        context: Context,
        onLogin: DialogInterface.OnClickListener,
        onCancelClick: DialogInterface.OnClickListener,
        onCancel: DialogInterface.OnCancelListener,
    ) {
        AlertDialog.Builder(context)
            .setMessage(R.string.login_dialog_message)
            .setPositiveButton(R.string.login_dialog_login, onLogin)
            .setNegativeButton(R.string.cancel, onCancelClick)
            .setOnCancelListener(onCancel)
            .show()
    }

    /** A message with OK; onDismiss runs when it goes away. */
    @JvmStatic
    fun showMessageDialog(context: Context, message: String, onDismiss: DialogInterface.OnDismissListener?, title: String?) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener(onDismiss)
            .show()
    }

    /** A message with OK, which runs onOk. */
    @JvmStatic
    fun showAlertDialog(context: Context, message: String, onOk: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, onOk).show()
    }
    /** A dialog showing [view] (the caller shows it). */
    @JvmStatic
    fun createCustomViewDialog(context: Context, view: android.view.View): AlertDialog = AlertDialog.Builder(context).setView(view).create()

    /** A message with OK, which runs onOk (when given). */
    @JvmStatic
    fun showMessageDialog(context: Context?, message: String, onOk: DialogInterface.OnClickListener?) {
        context ?: return
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, onOk).show()
    }

    /** [showDialog] whose negative button may have no action (null). */
    @JvmStatic
    fun showConfirmDialog(
        context: Context,
        message: String,
        cancelable: Boolean,
        positiveText: String,
        onPositive: DialogInterface.OnClickListener,
        negativeText: String,
        onNegative: DialogInterface.OnClickListener?,
    ) = showDialog(context, message, cancelable, positiveText, onPositive, negativeText, onNegative ?: DialogInterface.OnClickListener { _, _ -> })

    /** A message with two buttons (positive, negative) and their actions. */
    @JvmStatic
    fun showDialog(
        context: Context,
        message: String,
        cancelable: Boolean,
        positiveText: String,
        onPositive: DialogInterface.OnClickListener,
        negativeText: String,
        onNegative: DialogInterface.OnClickListener,
    ) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positiveText, onPositive)
            .setNegativeButton(negativeText, onNegative)
            .show()
    }

    /** A titled message with two buttons; [onDismiss] runs when it goes away. */
    @JvmStatic
    fun showTwoButtonDialog(
        context: Context?, title: String?, message: String?,
        positiveText: String?, onPositive: DialogInterface.OnClickListener?,
        negativeText: String?, onNegative: DialogInterface.OnClickListener?,
        cancelable: Boolean, onDismiss: DialogInterface.OnDismissListener?,
    ) {
        AlertDialog.Builder(context ?: return).setTitle(title).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(positiveText, onPositive).setNegativeButton(negativeText, onNegative)
            .setOnDismissListener(onDismiss).show()
    }

    /** A message with one button. */
    @JvmStatic
    fun showSingleButtonDialog(context: Context?, message: String, cancelable: Boolean, buttonText: String, onClick: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context ?: return).setMessage(message).setCancelable(cancelable).setPositiveButton(buttonText, onClick).show()
    }

    /** A message with OK (positive) and cancel (neutral) and their actions. */
    @JvmStatic
    fun showPositiveNeutralDialog(context: Context?, message: String, onPositive: DialogInterface.OnClickListener?, onNeutral: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context ?: return).setMessage(message)
            .setPositiveButton(R.string.ok, onPositive).setNeutralButton(R.string.cancel, onNeutral).show()
    }

    /** A message with confirm and cancel buttons of the given texts. */
    @JvmStatic
    fun showConfirmCancelDialog(
        context: Context?, message: String, confirmText: String, onConfirm: DialogInterface.OnClickListener?,
        cancelText: String, onCancel: DialogInterface.OnClickListener?,
    ) {
        AlertDialog.Builder(context ?: return).setMessage(message)
            .setPositiveButton(confirmText, onConfirm).setNegativeButton(cancelText, onCancel).show()
    }

    /** A title with three choices; [onCancel] runs when it is cancelled without a choice. */
    @JvmStatic
    fun showThreeOptionDialog(
        context: Context?, title: String?,
        firstText: String, onFirst: DialogInterface.OnClickListener,
        secondText: String, onSecond: DialogInterface.OnClickListener,
        thirdText: String, onThird: DialogInterface.OnClickListener,
        onCancel: DialogInterface.OnCancelListener?,
    ) {
        AlertDialog.Builder(context ?: return).setTitle(title)
            .setItems(arrayOf(firstText, secondText, thirdText)) { d, which -> listOf(onFirst, onSecond, onThird)[which].onClick(d, which) }
            .setOnCancelListener(onCancel).show()
    }

    /** An error message that must be acknowledged (OK runs [onOk]). */
    @JvmStatic
    fun showErrorDialog(context: Context?, message: String, onOk: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context ?: return).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, onOk).show()
    }
}
