/*
 * Shows a membership tier popup as an AlertDialog that hosts Compose content. The public companion
 * show creates an instance and calls the private show, which builds the dialog, sizes its window
 * and then asks buildConfig for an ImageDialogConfig. When useDefault is set, buildConfig uses a
 * layout built from fixed strings and memberCardUrl. Otherwise it uses a layout built from the
 * event's content. Both layouts get the same two callbacks. The positive one records analytics,
 * runs onConfirmClick and dismisses, and the negative one only dismisses. Every dismissal,
 * including a back press or an outside touch, ends in onCloseDialog.
 */
package com.torlanix.membertierevent

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.compose.ButtonConfig
import com.torlanix.base.compose.ButtonsOrientation
import com.torlanix.base.compose.ImageDialogConfig
import com.torlanix.base.compose.ImageSize
import com.torlanix.base.compose.MessageColor
import com.torlanix.base.compose.imageDialog
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.model.membertierevent.MemberTierEvent
import com.torlanix.data.model.membertierevent.PopupType
import com.torlanix.theme.setThemedContent

class MemberTierEventDialog private constructor(
    private val memberTierEvent: MemberTierEvent,
    private val memberCardUrl: String?,
    private val memberLevelUrl: String?,
    @DrawableRes private val defaultResId: Int,
    private val context: Context,
    private val onConfirmClick: () -> Unit,
    private val onCloseDialog: () -> Unit,
) {

    private fun show() {
        val composeView = ComposeView(context).apply {
            // The composition is released when the lifecycle of the hosting view tree is
            // destroyed, not when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }

      val dialog = AlertDialog.Builder(context)
            .setView(composeView)
            .setCancelable(true)
            .create()

        // This fixed width of 300 dp is converted for the current display and passed to setLayout
        // below.
        val width = UnitConverter.dpToPx(300f, context.resources.displayMetrics)

        // The window is adjusted only after show(), once it exists. The transparent background
        // removes the default dialog frame behind the Compose content.
        dialog.show()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // The dialog is cancelable, so cancels end up here too, not just the button-driven
        // dismiss() calls.
        dialog.setOnDismissListener {
            onCloseDialog()
        }

        // The positive callback receives the label shown on the button. The logged link is
        // memberLevelUrl in default mode and the content's buttonUrl otherwise. The calls run as
        // track, then onConfirmClick, then dismiss, so onCloseDialog runs last.
        val config = buildConfig(
            onPositiveBtnClick = { btnText ->
                trackClick(
                    memberTierEvent.popupType,
                    btnText,
                    if (memberTierEvent.useDefault) memberLevelUrl else memberTierEvent.content.buttonUrl,
                )
                onConfirmClick()
                dialog.dismiss()
            },
            onNegativeBtnClick = {
                dialog.dismiss()
            },
        )

        // The config captures the dialog created above, which lets its button callbacks dismiss
        // it.
        composeView.setThemedContent {
            imageDialog(config, NyConfigV2.CustomUi.dialogStyle())
        }
    }

    private fun buildConfig(
        onPositiveBtnClick: (String) -> Unit,
        onNegativeBtnClick: () -> Unit,
    ): ImageDialogConfig {
        return if (memberTierEvent.useDefault) {
            buildDefaultConfig(
                onPositiveBtnClick,
                onNegativeBtnClick,
            )
        } else {
            buildContentConfig(
                onPositiveBtnClick,
                onNegativeBtnClick,
            )
        }
    }

    private fun buildDefaultConfig(
        onPositiveBtnClick: (String) -> Unit,
        onNegativeBtnClick: () -> Unit,
    ): ImageDialogConfig {
        // popupType is compared with the string values of the two known types. Any other value
        // leaves the title null.
        val title = when (memberTierEvent.popupType) {
            PopupType.MemberTierUpgrade.value -> context.getString(R.string.member_tier_event_popup_upgrade_title)
            PopupType.MemberTierRenew.value -> context.getString(R.string.member_tier_event_popup_renew_title)
            else -> null
        }

        val positiveBtnText = context.getString(R.string.member_tier_event_popup_positive_btn_text)
        val negativeBtnText = context.getString(R.string.member_tier_event_popup_negative_btn_text)

        // The default layout always shows an image, built from memberCardUrl and defaultResId.
        return ImageDialogConfig(
            imageUrl = memberCardUrl,
            defaultImageResId = defaultResId,
            imageSize = ImageSize.LARGE_RECTANGLE,
            showImage = true,
            title = title,
            message = context.getString(R.string.member_tier_event_popup_description),
            messageColor = MessageColor.BLACK,
            buttonsOrientation = ButtonsOrientation.VERTICAL,
            positiveButtonConfig = ButtonConfig(
                text = positiveBtnText,
                onClick = { onPositiveBtnClick(positiveBtnText) },
            ),
            negativeButtonConfig = ButtonConfig(
                text = negativeBtnText,
                onClick = { onNegativeBtnClick() },
                false,
            ),
        )
    }

    private fun buildContentConfig(
        onPositiveBtnClick: (String) -> Unit,
        onNegativeBtnClick: () -> Unit,
    ): ImageDialogConfig = with(memberTierEvent.content) {
        // The names are crossed. buttonText controls whether the negative button appears, and
        // buttonUrl, together with buttonText, decides whether the positive click does more than
        // dismiss.
        val showNegativeBtn = !this.buttonText.isNullOrEmpty()
        val showPositiveBtn = !this.buttonUrl.isNullOrEmpty()

        // Example: with buttonText "Go" and an empty buttonUrl, the label is "Go" but a click only
        // closes the dialog. With a null buttonText, the label comes from R.string.ok and no
        // negative button is built.
        val positiveBtnText = if (showNegativeBtn) {
            this.buttonText ?: context.getString(R.string.ok)
        } else {
            context.getString(R.string.ok)
        }
        val negativeBtnText =
            context.getString(R.string.member_tier_event_popup_negative_btn_text)

        // The image is shown only when imageUrl is non-empty, so a missing URL hides it.
        ImageDialogConfig(
            imageUrl = this.imageUrl,
            defaultImageResId = defaultResId,
            imageSize = ImageSize.LARGE_RECTANGLE,
            showImage = !this.imageUrl.isNullOrEmpty(),
            title = this.title,
            message = this.content,
            messageColor = MessageColor.BLACK,
            buttonsOrientation = ButtonsOrientation.VERTICAL,
            positiveButtonConfig = ButtonConfig(
                text = positiveBtnText,
                onClick = {
                    // Without both a button text and a link, the positive button only closes the dialog
                    if (showNegativeBtn && showPositiveBtn) {
                        onPositiveBtnClick(positiveBtnText)
                    } else {
                        onNegativeBtnClick()
                    }
                },
            ),
            negativeButtonConfig = if (showNegativeBtn) {
                ButtonConfig(
                    text = negativeBtnText,
                    onClick = { onNegativeBtnClick() },
                    false,
                )
            } else {
                // With no negative config, only the positive button is given to the dialog.
                null
            },
        )
    }


    /**
     * trackContentSelect receives the popup type, the clicked label, the fixed value "Home" and
     * the link, with null in the second and fifth positions.
     */
    private fun trackClick(popupType: String, btnName: String, btnLink: String?) {
        AnalyticsManager.getInstance().trackContentSelect(
            popupType,
            null,
            btnName,
            "Home",
            null,
            btnLink,
        )
    }

    companion object {
        /**
         * This is the only way in, since the constructor is private. The context is used to build
         * the AlertDialog and to read strings, so it must be able to show a dialog window, for
         * example an Activity.
         */
        fun show(
            data: MemberTierEvent,
            memberCardUrl: String?,
            memberLevelUrl: String?,
            @DrawableRes defaultResId: Int,
            context: Context,
            onConfirmClick: () -> Unit,
            onCloseDialog: () -> Unit,
        ) {
            MemberTierEventDialog(
                data,
                memberCardUrl,
                memberLevelUrl,
                defaultResId,
                context,
                onConfirmClick,
                onCloseDialog,
            ).show()
        }
    }
}
