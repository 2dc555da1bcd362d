package com.torlanix.base.utils

import android.content.Context
import android.widget.Toast
import com.torlanix.module.base.R

/** Short error messages as toasts. */
object MsgUtils {
    @JvmStatic
    fun showDefaultErrorMessage(context: Context) {
        Toast.makeText(context, R.string.default_error_message, Toast.LENGTH_LONG).show()
    }

    /** The default message with the code the user can quote to the shop. */
    @JvmStatic
    fun showErrorMessage(context: Context, code: String) {
        Toast.makeText(context, context.getString(R.string.error_message_with_code, code), Toast.LENGTH_LONG).show()
    }
}
