/*
 * Builds and shows a one-button message alert at once on the given context, with no fragment
 * around it.
 */
package com.torlanix.base.views.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** A message with one button ([positiveButton], running [positiveButtonMethod]). */
fun showAlertDialog(context: Context, message: String, positiveButtonMethod: DialogInterface.OnClickListener, positiveButton: String) {
    // Each call shows a new dialog.
    AlertDialog.Builder(context).setMessage(message).setPositiveButton(positiveButton, positiveButtonMethod).show()
}
