/*
 * Builds the dialog once in the constructor; each show call shows that same instance.
 */
package com.torlanix

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** Says a reconnect failed; its OK button runs [onClick]. */
class OfflineViewDialog(context: Context, onClick: DialogInterface.OnClickListener) {
    /**
     * Cancelable by default, so back closes it without running onClick.
     */
    private val dialog = AlertDialog.Builder(context)
        .setMessage(R.string.offline_dialog_message)
        .setPositiveButton(R.string.ok, onClick)
        .create()

    fun show() {
        dialog.show()
    }
}
