/*
 * Hides the soft keyboard for a given view, or else for the activity's focused view.
 */
package com.torlanix.module.login.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object Utils {
    @JvmStatic
    fun hideKeyboard(context: Context, view: View?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no view and no focused view, nothing is hidden.
        imm.hideSoftInputFromWindow((view ?: (context as? Activity)?.currentFocus ?: return).windowToken, 0)
    }
}
