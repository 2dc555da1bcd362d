/*
 * Shows a confirm dialog for marking all notifications as read. It is built as an AppCompat
 * `AlertDialog` whose only view is a `ComposeView` drawing the shared `commonDialog`. `show` is
 * the only entry point; it builds the dialog, shows it, sizes the window and then sets the Compose
 * content. Confirm runs the caller's callback and then dismisses; cancel or the back key only
 * dismiss, without calling back.
 */
package com.torlanix.notify

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import com.torlanix.R
import com.torlanix.base.compose.ButtonConfig
import com.torlanix.base.compose.CommonDialogConfig
import com.torlanix.base.compose.commonDialog
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.ui.UnitConverter
import com.torlanix.theme.setThemedContent

class MarkAllReadDialog private constructor(
    private val context: Context,
    private val onConfirmClick: () -> Unit,
) {
    companion object {
        fun show(context: Context, onConfirmClick: () -> Unit) {
            MarkAllReadDialog(context, onConfirmClick).createAndShow()
        }
    }

    private fun createAndShow() {
        val composeView = ComposeView(context).apply {
            // The composition is disposed when the lifecycle of the view tree it is attached to is
            // destroyed.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
        }

        val dialog = AlertDialog.Builder(context)
            .setView(composeView)
            .setCancelable(true)
            .create()

        val dialogWidth = UnitConverter.dpToPx(
            dp = 320f,
            displayMetrics = context.resources.displayMetrics
        )

        // The window changes come after `show()`. The layout call fixes the width at 320dp in
        // pixels, with the height wrapping the content. The transparent background leaves the
        // visible shape to the Compose dialog.
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        composeView.setThemedContent {
            // Confirm calls `onConfirmClick` before dismissing, so the callback runs while the
            // dialog is still showing.
            commonDialog(
                config = CommonDialogConfig(
                    title = stringResource(id = R.string.notify_read_all_dialog_title),
                    message = stringResource(id = R.string.notify_check_mark_all_read),
                    primaryButtonConfig = ButtonConfig(
                        text = stringResource(id = R.string.notify_mark_all_read),
                        onClick = {
                            onConfirmClick()
                            dialog.dismiss()
                        }
                    ),
                    secondaryButtonConfig = ButtonConfig(
                        text = stringResource(id = R.string.cancel),
                        onClick = { dialog.dismiss() }
                    )
                ),
                tokens = NyConfigV2.CustomUi.Compose.dialogTokens()
            )
        }
    }
}
