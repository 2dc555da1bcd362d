/*
 * Shows a dialog asking the user to set a password, with a "not now" button and a "set password"
 * button, each running the caller's callback and then dismissing the dialog. Callers use the
 * companion's show, which creates a new instance and runs the private show. That show builds an
 * AlertDialog around a ComposeView, shows it, sizes its window, and then fills the view with an
 * ImageDialog.
 */
package com.torlanix.module.login.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import com.torlanix.base.compose.ButtonConfig
import com.torlanix.base.compose.ButtonsOrientation
import com.torlanix.base.compose.ImageDialog
import com.torlanix.base.compose.ImageDialogConfig
import com.torlanix.base.compose.ImageSize
import com.torlanix.base.compose.MessageColor
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.ui.UnitConverter
import com.torlanix.module.login.R
import com.torlanix.theme.setThemedContent

class PasswordSetupDialog private constructor(
    private val context: Context,
    private val onConfirmClick: () -> Unit,
    private val onCancelClick: () -> Unit,
) {

    /**
     * Builds, displays and fills the dialog. The window is changed only after alertDialog.show(),
     * because layout values set before the window is shown can be replaced when the dialog sets up
     * its window.
     */
    private fun show() {
        val composeView = ComposeView(context)
        // Ties disposal of the composition to the destruction of the view tree's lifecycle owner.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
        )
        val alertDialog = AlertDialog.Builder(context)
            .setView(composeView)
            .setCancelable(true)
            .create()
        // Converts the dp width to pixels. For example, a 1080 px screen at density 3 is 360 dp,
        // which becomes 288 dp and then 864 px.
        val dialogWidthPx = UnitConverter.dpToPx(getDialogWidth(context), context.resources.displayMetrics)
        alertDialog.show()
        alertDialog.window?.run {
            // The transparent background leaves only the composable's own shape visible, with no
            // default dialog frame behind it.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                dialogWidthPx,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        }
        composeView.setThemedContent {
            ImageDialog(
                config = ImageDialogConfig(
                    imageUrl = null,
                    imageResId = com.torlanix.R.drawable.info_lock,
                    imageSize = ImageSize.SMALL_SQUARE,
                    titleEnabled = true,
                    title = stringResource(R.string.login_setting_passwd_title),
                    message = stringResource(R.string.otp_register_set_password_dialog_message),
                    messageColor = MessageColor.GRAY,
                    buttonsOrientation = ButtonsOrientation.VERTICAL,
                    primaryButtonConfig = ButtonConfig(
                        text = stringResource(R.string.otp_register_set_password_dialog_not_now),
                        onClick = remember(this@PasswordSetupDialog, alertDialog) {
                            {
                                // The primary button is the "not now" choice. The callback runs
                                // before dismissal, so it runs while the dialog is still showing.
                                onCancelClick()
                                alertDialog.dismiss()
                            }
                        },
                    ),
                    secondaryButtonConfig = ButtonConfig(
                        text = stringResource(com.torlanix.R.string.otp_set_password),
                        onClick = remember(this@PasswordSetupDialog, alertDialog) {
                            {
                                // The secondary button is the confirm action that leads to
                                // password setup.
                                onConfirmClick()
                                alertDialog.dismiss()
                            }
                        },
                    ),
                ),
                squareCorners = NyConfigV2.CustomUi.dialogStyle() == com.torlanix.base.compose.DialogStyle.SQUARE,
            )
        }
    }

    companion object {

        /**
         * Returns a width in dp equal to the screen width divided by 1.25, which is 80% of the
         * screen.
         */
        private fun getDialogWidth(context: Context): Float {
            val dialogDefaultWidthPx = UiUtils.getScreenWidth(context)
            val dialogDefaultWidthDp =
                UnitConverter.pxToDpFloat(dialogDefaultWidthPx, context.resources.displayMetrics)
            return dialogDefaultWidthDp / 1.25f
        }

        /**
         * This is the only way to show the dialog, because the constructor is private. Each call
         * creates and shows a separate dialog.
         */
        fun show(
            context: Context,
            onConfirmClick: () -> Unit,
            onCancelClick: () -> Unit,
        ) {
            PasswordSetupDialog(
                context = context,
                onConfirmClick = onConfirmClick,
                onCancelClick = onCancelClick,
            ).show()
        }
    }
}
