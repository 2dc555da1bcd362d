/*
 * Shows a modal AlertDialog whose body is Compose content drawn from a NormalPopupConfig. Callers
 * reach it only through the companion show, since the constructor is private; that call packs its
 * arguments into a config, builds a popup and displays it at once. Each button runs its optional
 * callback first and then dismisses the dialog.
 */
package com.torlanix.memberzone.accountbinding

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

import com.torlanix.theme.setThemedContent

class NormalPopup private constructor(context: Context, config: NormalPopupConfig) {

    private val context = context
    private val config = config

    private fun show() {
        val composeView = ComposeView(context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }

        val builder = AlertDialog.Builder(context)
            .setView(composeView)
            .setCancelable(config.isCancelable)
        val dialog = builder.create()

        // Dialog width is 80% of the screen width, so a 1080px-wide display gives 864px; height
        // wraps the content.
        val width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
        // The window is resized only after show(), so the transparent background and layout are
        // applied to the shown window.
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        composeView.setThemedContent {
            NormalPopupContent(
                config = config,
                onPositiveClick = {
                    config.onPositiveClick?.invoke()
                    dialog.dismiss()
                },
                onNegativeClick = {
                    config.onNegativeClick?.invoke()
                    dialog.dismiss()
                }
            )
        }
    }

    companion object {
        /**
         * By default the positive text is the ok string, there is no negative text and no
         * callbacks, and the dialog is cancelable.
         */
        fun show(
            context: Context,
            title: String,
            message: String,
            positiveButtonText: String = context.getString(com.torlanix.R.string.ok),
            negativeButtonText: String? = null,
            onPositiveClick: (() -> Unit)? = null,
            onNegativeClick: (() -> Unit)? = null,
            cancelable: Boolean = true
        ) {
            NormalPopup(
                context,
                NormalPopupConfig(
                    title = title,
                    message = message,
                    positiveButtonText = positiveButtonText,
                    negativeButtonText = negativeButtonText,
                    onPositiveClick = onPositiveClick,
                    onNegativeClick = onNegativeClick,
                    isCancelable = cancelable
                )
            ).show()
        }
    }
}
