package com.torlanix.base.compose

import androidx.annotation.DrawableRes

enum class ButtonsOrientation { HORIZONTAL, VERTICAL }

enum class ImageSize { SMALL_SQUARE, LARGE_RECTANGLE }

enum class MessageColor { BLACK, GRAY }

/** Corner style of the shop's dialogs (NyConfigV2.CustomUi.dialogStyle()). */
enum class DialogStyle { ROUNDED, SQUARE }

/** A dialog button; without a border a secondary button is drawn as link-coloured text. */
class ButtonConfig(
    val text: String,
    val onClick: (() -> Unit)?,
    val hasBorder: Boolean = true,
)

/**
 * The positive button is the primary one, the negative button the secondary one. The title and
 * message are shown whenever their flags are on, even when null (as empty text).
 */
class ImageDialogConfig(
    val imageUrl: String?,
    @DrawableRes val defaultImageResId: Int,
    val imageSize: ImageSize,
    val showImage: Boolean,
    val title: String?,
    val message: String?,
    val messageColor: MessageColor,
    val buttonsOrientation: ButtonsOrientation,
    val positiveButtonConfig: ButtonConfig?,
    val negativeButtonConfig: ButtonConfig?,
    val showTitle: Boolean = true,
    val showMessage: Boolean = true,
) {
    /** The same dialog named as the login callers write it: the primary button is the positive one. */
    constructor(
        imageUrl: String?, @DrawableRes imageResId: Int, imageSize: ImageSize, titleEnabled: Boolean, title: String?, message: String?,
        messageColor: MessageColor, buttonsOrientation: ButtonsOrientation, primaryButtonConfig: ButtonConfig?, secondaryButtonConfig: ButtonConfig?,
    ) : this(imageUrl, imageResId, imageSize, true, title, message, messageColor, buttonsOrientation, primaryButtonConfig, secondaryButtonConfig, titleEnabled)

    @get:DrawableRes
    val placeholderRes: Int get() = defaultImageResId
    val primaryButtonConfig: ButtonConfig? get() = positiveButtonConfig
    val secondaryButtonConfig: ButtonConfig? get() = negativeButtonConfig
}

class CommonDialogConfig(
    val title: String?,
    val message: String?,
    val primaryButtonConfig: ButtonConfig?,
    val secondaryButtonConfig: ButtonConfig?,
)
