package com.torlanix.base.views.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.torlanix.R

/** A message with a positive button ([positiveBtn], OK by default) and, when [negativeBtn] is given, a negative one. */
fun Context.showConfirmDialog(
    message: String,
    onPositive: DialogInterface.OnClickListener,
    positiveBtn: String = getString(R.string.ok),
    negativeBtn: String? = null,
    onNegative: DialogInterface.OnClickListener? = null,
    cancelable: Boolean = false,
) {
    AlertDialog.Builder(this).setMessage(message).setCancelable(cancelable).setPositiveButton(positiveBtn, onPositive)
        .apply { if (negativeBtn != null) setNegativeButton(negativeBtn, onNegative) }
        .show()
}
