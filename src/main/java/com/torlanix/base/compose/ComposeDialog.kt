/*
 * Builds dialog bodies in Jetpack Compose. ImageDialog shows an optional image, title and message,
 * then a row or column of buttons, all driven by an ImageDialogConfig; CommonDialog shows a title,
 * a message and a button row from a CommonDialogConfig. Each top-level dialog reads
 * ComposeCmsColor.current once and passes the colors down as parameters. The squareCorners flag is
 * passed to the image and the buttons, where it sets their radius to zero. A null button config
 * leaves that button out, and a secondary config without a border becomes clickable link-colored
 * text.
 */
package com.torlanix.base.compose

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import com.torlanix.base.utils.StringUtils

@Composable
fun ImageDialog(config: ImageDialogConfig, squareCorners: Boolean) {
    // Captured here because DialogImage needs a Context to build its Coil ImageRequest.
    val context = LocalContext.current
    val cmsColor = ComposeCmsColor.current

    // The white background has 10dp corners, or 0dp when squareCorners is set, and 20dp of padding
    // inside it; children are centered horizontally.
    Column(
        modifier = Modifier
            .background(
                color = Color.White,
                shape = RoundedCornerShape(
                    if (squareCorners) 0.dp else 10.dp
                )
            )
            .fillMaxWidth()
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each section depends only on its show flag. A title or message that is null while its
        // flag is set still renders as an empty Text, because null falls back to "".
        if (config.showImage) {
            DialogImage(
                modifier = Modifier
                    .padding(top = 8.dp),
                imageUrl = config.imageUrl,
                imageSize = config.imageSize,
                squareCorners = squareCorners,
                placeholderRes = config.placeholderRes,
                context = context
            )
        }
        if (config.showTitle) {
            DialogTitle(
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                title = config.title ?: "",
                cmsColor = cmsColor
            )
        }
        if (config.showMessage) {
            DialogMessage(
                modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                message = config.message ?: "",
                messageColor = config.messageColor,
                cmsColor = cmsColor
            )
        }
        // The when covers both orientations, and each branch gets the same 16dp top gap.
        when (config.buttonsOrientation) {
            ButtonsOrientation.HORIZONTAL ->
                DialogButtonRow(
                    modifier = Modifier.padding(top = 16.dp),
                    squareCorners = squareCorners,
                    primaryButtonConfig = config.primaryButtonConfig,
                    secondaryButtonConfig = config.secondaryButtonConfig,
                    cmsColor = cmsColor
                )

            ButtonsOrientation.VERTICAL ->
                DialogButtonColumn(
                    modifier = Modifier.padding(top = 16.dp),
                    cmsColor = cmsColor,
                    squareCorners = squareCorners,
                    primaryButtonConfig = config.primaryButtonConfig,
                    secondaryButtonConfig = config.secondaryButtonConfig
                )
        }
    }
}

@Composable
fun DialogImage(
    modifier: Modifier = Modifier,
    imageUrl: String?,
    imageSize: ImageSize,
    squareCorners: Boolean,
    @DrawableRes placeholderRes: Int,
    context: Context,
) {
    // Gives the image an 8dp radius, slightly less than the dialog's 10dp.
    val adjustedRadius = if (squareCorners) 0.dp else 8.dp
    // SMALL_SQUARE is a fixed 120x120dp box. LARGE_RECTANGLE gives nulls, which makes the modifier
    // below use fillMaxWidth instead, and ContentScale.FillWidth then scales the image to that
    // width.
    val (width, height) = when (imageSize) {
        ImageSize.SMALL_SQUARE -> 120.dp to 120.dp
        ImageSize.LARGE_RECTANGLE -> null to null
    }
    // placeholderRes is used both while loading and on error. A non-null URL first goes through
    // StringUtils.formatUrl, and a null URL is passed on as null data.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(imageUrl?.let { StringUtils.formatUrl(it) })
            .placeholder(placeholderRes)
            .error(placeholderRes)
            .build(),
        contentDescription = "Upgrade Image",
        modifier =
        (if (width == null || height == null) modifier.fillMaxWidth()
        else modifier
            .width(width)
            .height(height))
            .clip(RoundedCornerShape(adjustedRadius)),
        contentScale = ContentScale.FillWidth
    )
}

/**
 * The ColumnScope receiver is needed for align(CenterHorizontally), so this can only be called
 * inside a Column. The align also overrides a parent Column's Start alignment.
 */
@Composable
fun ColumnScope.DialogTitle(
    modifier: Modifier = Modifier,
    title: String,
    cmsColor: ComposeCmsColor,
) {
    Text(
        text = title,
        modifier = modifier.align(Alignment.CenterHorizontally),
        color = cmsColor.blackTextColor,
        fontSize = 16.dp.dpToSp(),
        fontWeight = FontWeight.ExtraBold,
        textAlign = TextAlign.Center
    )
}

@Composable
fun ColumnScope.DialogMessage(
    modifier: Modifier = Modifier,
    message: String,
    messageColor: MessageColor,
    cmsColor: ComposeCmsColor
) {
    // Sizes are written in dp and converted with dpToSp. The MessageColor value picks which
    // cmsColor text color is used.
    Text(
        text = message,
        modifier = modifier.align(Alignment.CenterHorizontally),
        color = when (messageColor) {
            MessageColor.BLACK -> cmsColor.blackTextColor
            MessageColor.GRAY -> cmsColor.grayTextColor
        },
        fontSize = 15.dp.dpToSp(),
        textAlign = TextAlign.Center
    )
}

@Composable
fun DialogButtonRow(
    modifier: Modifier = Modifier,
    squareCorners: Boolean,
    primaryButtonConfig: ButtonConfig?,
    secondaryButtonConfig: ButtonConfig?,
    cmsColor: ComposeCmsColor
) {
    // Button corners are 5dp, or 0dp when squareCorners is set.
    val adjustedRadius = if (squareCorners) 0.dp else 5.dp

    // spacedBy(8.dp) puts 8dp only between buttons. With two buttons the width is split equally; a
    // single button takes all of it.
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Built inside the Row because weight is only available in RowScope. The secondary button
        // is placed first, so it sits on the left and the primary on the right.
        val buttonModifier = Modifier.weight(1f).fillMaxWidth()
        secondaryButtonConfig?.let {
            SecondaryButton(
                modifier = buttonModifier,
                cmsColor = cmsColor,
                config = secondaryButtonConfig,
                radius = adjustedRadius
            )
        }

        // A null config leaves this button out, and no gap is added for it.
        primaryButtonConfig?.let {
            PrimaryButton(
                modifier = buttonModifier,
                config = primaryButtonConfig,
                radius = adjustedRadius
            )
        }
    }
}

@Composable
fun DialogButtonColumn(
    modifier: Modifier = Modifier,
    cmsColor: ComposeCmsColor,
    squareCorners: Boolean,
    primaryButtonConfig: ButtonConfig?,
    secondaryButtonConfig: ButtonConfig?,
) {
    val adjustedRadius = if (squareCorners) 0.dp else 5.dp
    // Stacks the primary button above the secondary. The secondary gets 16dp of extra bottom
    // space, which sits between it and the bottom of the dialog.
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        primaryButtonConfig?.let {
            // No outer modifier is passed, but PrimaryButton still applies fillMaxWidth. The 8dp
            // vertical padding goes to PrimaryBtn as its second argument.
            PrimaryButton(
                innerModifier = Modifier.padding(vertical = 8.dp),
                config = primaryButtonConfig,
                radius = adjustedRadius
            )
        }
        secondaryButtonConfig?.let {
            SecondaryButton(
                modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
                innerModifier = Modifier.padding(vertical = 8.dp),
                cmsColor = cmsColor,
                config = secondaryButtonConfig,
                radius = adjustedRadius
            )
        }
    }
}

@Composable
fun PrimaryButton(
    modifier: Modifier = Modifier,
    innerModifier: Modifier = Modifier,
    config: ButtonConfig,
    radius: Dp = 5.dp
) {
    // Always fills the width. A null onClick is replaced with an empty lambda, so PrimaryBtn
    // always gets a handler.
    PrimaryBtn(
        modifier.fillMaxWidth(),
        innerModifier,
        config.text,
        14.dp.dpToSp(),
        onButtonClicked = config.onClick ?: {},
        buttonRadius = radius
    )
}

@Composable
fun SecondaryButton(
    modifier: Modifier = Modifier,
    innerModifier: Modifier = Modifier,
    cmsColor: ComposeCmsColor,
    config: ButtonConfig,
    radius: Dp = 5.dp
) {
    // hasBorder picks the outlined SecondBtn. In the other branch, innerModifier and radius are
    // not used, and fillMaxWidth is not applied.
    if (config.hasBorder) {
        SecondBtn(
            modifier.fillMaxWidth(),
            innerModifier,
            config.text,
            onButtonClicked = config.onClick ?: {},
            buttonRadius = radius
        )
    } else {
        NoBorderButton(
            modifier = modifier,
            text = config.text,
            onClick = config.onClick,
            cmsColor = cmsColor
        )
    }
}

/**
 * The Row version applies weight(1f) in both branches, so the secondary button takes an equal
 * share of the Row's width. It has no innerModifier parameter.
 */
@Composable
fun RowScope.SecondaryButton(
    modifier: Modifier = Modifier,
    cmsColor: ComposeCmsColor,
    config: ButtonConfig,
    radius: Dp = 5.dp
) {
    if (config.hasBorder) {
        SecondBtn(
            modifier = modifier.weight(1f).fillMaxWidth(),
            text = config.text,
            onButtonClicked = config.onClick ?: {},
            buttonRadius = radius
        )
    } else {
        NoBorderButton(
            modifier = modifier.weight(1f).fillMaxWidth(),
            text = config.text,
            onClick = config.onClick,
            cmsColor = cmsColor
        )
    }
}

@Composable
fun NoBorderButton(
    modifier: Modifier,
    text: String,
    onClick: (() -> Unit)?,
    cmsColor: ComposeCmsColor
) {
    // The safe call means a null onClick still leaves the text clickable, but a tap does nothing.
    Text(
        text = text,
        modifier = modifier.customClickable {
            onClick?.invoke()
        },
        color = cmsColor.linkTextColor
    )
}

/**
 * The background radius is fixed at 5dp whatever squareCorners is; here squareCorners affects only
 * the buttons. Padding is 12dp horizontal and 24dp vertical.
 */
@Composable
fun CommonDialog(config: CommonDialogConfig, squareCorners: Boolean) {
    val cmsColor = ComposeCmsColor.current
    val adjustedRadius = 5.dp
    Column(
        modifier = Modifier
            .background(
                color = Color.White,
                shape = RoundedCornerShape(
                    adjustedRadius
                )
            )
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The title is skipped when null or empty, unlike ImageDialog, which renders an empty
        // Text. DialogTitle still centers itself even though this Column aligns children to the
        // Start.
        config.title?.let { title ->
            if (title.isNotEmpty()) {
                DialogTitle(
                    modifier = Modifier.padding(bottom = 8.dp),
                    title = title,
                    cmsColor = cmsColor
                )
            }
        }
        // Same null-or-empty check as the title. The color is fixed to BLACK, and the 24dp bottom
        // padding separates the message from the buttons.
        config.message?.let { message ->
            if (message.isNotEmpty()) {
                DialogMessage(
                    modifier = Modifier.padding(bottom = 24.dp),
                    message = message,
                    messageColor = MessageColor.BLACK,
                    cmsColor = cmsColor
                )
            }
        }
        // There is no orientation option here; buttons are always laid out in a horizontal row,
        // with no top padding.
        DialogButtonRow(
            squareCorners = squareCorners,
            primaryButtonConfig = config.primaryButtonConfig,
            secondaryButtonConfig = config.secondaryButtonConfig,
            cmsColor = cmsColor
        )
    }
}
