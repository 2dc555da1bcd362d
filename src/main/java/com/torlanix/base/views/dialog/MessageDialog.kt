package com.torlanix.base.views.dialog

import android.content.Context
import android.content.DialogInterface

/** A message with OK. */
fun Context.showMessageDialog(message: String) = DialogUtils.showMessageDialog(this, message, null as DialogInterface.OnClickListener?)
