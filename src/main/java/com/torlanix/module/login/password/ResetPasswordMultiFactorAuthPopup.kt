/*
 * Builds a dialog with one text input per field, each hinted with the field's name; OK passes the
 * listener copies of the fields holding what was typed. instance() supplies the fields and
 * setOnConfirmListener the callback, both before the dialog is created.
 */
package com.torlanix.module.login.password

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.torlanix.module.login.R

/** Asks for the extra fields a password reset needs; confirm hands them back filled in. */
class ResetPasswordMultiFactorAuthPopup : DialogFragment() {
    private var fields: List<MultiAuthFiledWrapper> = emptyList()
    private var onConfirm: (List<MultiAuthFiledWrapper>) -> Unit = {}

    fun setOnConfirmListener(listener: (List<MultiAuthFiledWrapper>) -> Unit) {
        onConfirm = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inputs keep the fields' order, so the zip at OK pairs each field with its own input.
        val inputs = fields.map { field -> EditText(requireContext()).apply { hint = field.name } }
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; inputs.forEach { addView(it) } }
        return AlertDialog.Builder(requireContext()).setView(layout)
            .setPositiveButton(R.string.login_ok) { _, _ -> onConfirm(fields.zip(inputs) { f, e -> f.copy(value = e.text.toString()) }) }
            .create()
    }

    companion object {
        fun instance(fields: List<MultiAuthFiledWrapper>) = ResetPasswordMultiFactorAuthPopup().apply { this.fields = fields }
    }
}
