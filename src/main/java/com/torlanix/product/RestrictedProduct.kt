package com.torlanix.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Restricted (age-limited) sale pages show their pictures only once the shopper has confirmed the
 * restriction; product lists watch the confirmation to redraw their cards.
 */
object RestrictedProduct {
    private val confirmed = MutableLiveData(false)

    /** The shopper's confirmation; it changes when they confirm. */
    @JvmStatic
    fun getRestrictedChangedLiveData(): LiveData<Boolean> = confirmed

    /** [showConfirmDialog] where no just closes the dialog. */
    fun showRestrictedDialog(context: android.content.Context, onConfirm: (android.content.DialogInterface, Int) -> Unit) =
        showConfirmDialog(context, onConfirm) { d, _ -> d.dismiss() }

    /** Asks the shopper to confirm the restriction; yes records it, then runs [onConfirm]; no runs [onCancel]. */
    fun showConfirmDialog(
        context: android.content.Context,
        onConfirm: (android.content.DialogInterface, Int) -> Unit,
        onCancel: (android.content.DialogInterface, Int) -> Unit,
    ) {
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setMessage(com.torlanix.R.string.product_restricted_confirm_message)
            .setCancelable(false)
            .setPositiveButton(com.torlanix.R.string.product_restricted_confirm_yes) { d, w -> confirmed.value = true; onConfirm(d, w) }
            .setNegativeButton(com.torlanix.R.string.product_restricted_confirm_no) { d, w -> onCancel(d, w) }
            .show()
    }
}
