/*
 * Draws a full-width hint row that invites the member to start line binding, with one of two
 * layouts depending on whether a Block is supplied. The custom layout takes its text and colors
 * from the Block, and getColor turns the hex strings into colors, falling back to resources. The
 * default layout builds one sentence that ends in a clickable link, using buildLinkedWording. Both
 * layouts send the bind action to data.lineBindingClickListener. Only the default layout has a
 * close icon, which records the closed state through MemberHelper before calling onClose.
 */
package com.torlanix.memberzone.custom.compose.blocks

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.ColorRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torlanix.base.compose.IconText
import com.torlanix.base.compose.toTextSize
import com.torlanix.base.compose.noRippleClickable
import com.torlanix.data.model.memberzone.custom.Block
import com.torlanix.memberzone.linebind.LineBindingWordingHelper
import com.torlanix.memberzone.v3.sectiondata.MemberLineBindingHint
import com.torlanix.module.base.R
import com.torlanix.sidebar.helper.MemberHelper

@Composable
fun LineBindingHintBlockView(
    data: MemberLineBindingHint,
    block: Block?,
    onClose: () -> Unit
) {
    // A null block selects the default layout; onClose is passed only there, so the custom layout
    // offers no close control.
    if (block == null) {
        DefaultLineBindingHintView(
            data = data,
            onClose = onClose
        )
    } else {
        CustomLineBindingHintView(block, data.lineBindingClickListener)
    }
}

@Composable
fun CustomLineBindingHintView(block: Block, lineBindingClickListener: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(getColor(block.bgColor, R.color.cms_color_regularYellow))
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weights 4f and 1f split the row width 4:1, so a 400 px row gives the text column 320
        // px and the bind label 80 px.
        Column(
            modifier = Modifier.weight(4f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            block.title?.let {
                Text(
                    text = it,
                    color = getColor(
                        block.titleColor,
                        R.color.cms_text_default_color
                    ),
                    fontSize = 14.dp.toTextSize(),
                    fontWeight = FontWeight.Bold,
                )

                // The description is nested inside the title's let, so it appears only when a
                // title exists; with a null title the column stays empty.
                block.description?.let {
                    Text(
                        text = it,
                        color = getColor(
                            block.descriptionColor,
                            R.color.cms_text_default_color
                        ),
                        fontSize = 12.dp.toTextSize()
                    )
                }
            }
        }

        Text(
            text = stringResource(id = com.torlanix.R.string.member_zone_line_binding_hint_bind),
            modifier = Modifier
                .weight(1f)
                .noRippleClickable {
                    // The bind label reacts to taps without a ripple and hands control to the
                    // caller's listener.
                    lineBindingClickListener.invoke()
                },
            color = getColor(
                block.bindingButtonColor,
                R.color.link_blue
            ),
            fontSize = 13.dp.toTextSize(),
            textAlign = TextAlign.End,
        )
    }
}

@Composable
fun DefaultLineBindingHintView(
    data: MemberLineBindingHint,
    onClose: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(id = R.color.cms_color_regularYellow)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The context is read here, during composition, because LocalContext.current cannot be
        // read inside the non-composable click lambda below; buildLinkedWording uses the same
        // context.
        val context = LocalContext.current

        Text(
            text = data.buildLinkedWording(
                linkText = stringResource(id = com.torlanix.R.string.member_zone_line_binding_hint_bind),
                linkColor = colorResource(id = R.color.link_blue),
                context = context
            ),
            modifier = Modifier
                .weight(1f)
                .padding(16.dp),
            fontSize = 14.dp.toTextSize(),
            textAlign = TextAlign.Start,
        )

        // With wrapContentWidth the Box takes only the icon's width, so the weighted Text can fill
        // the rest of the row.
        Box(modifier = Modifier.wrapContentWidth()) {
            IconText(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(start = 0.dp, top = 16.dp, end = 16.dp, bottom = 0.dp)
                    .wrapContentWidth()
                    .noRippleClickable {
                        // The closed state is recorded through MemberHelper first, and only then
                        // does onClose notify the caller.
                        MemberHelper(context).setLineBindingHintClosed()
                        onClose()
                    },
                stringResource(id = R.string.ico_close),
                size = 16.dp.toTextSize()
            )
        }
    }
}

@Composable
fun getColor(hexColor: String?, @ColorRes colorResId: Int): Color {
    // A null or empty hex string goes straight to the resource color, and an unparseable string
    // such as "#XYZ" makes parseColor throw IllegalArgumentException, which also falls back;
    // "#FFCC00" is used as given.
    return hexColor?.takeIf { it.isNotEmpty() }?.let {
        try {
            Color(android.graphics.Color.parseColor(it))
        } catch (e: IllegalArgumentException) {
            colorResource(id = colorResId)
        }
    } ?: colorResource(id = colorResId)
}

/**
 * Appends the hint wording from LineBindingWordingHelper for this rewardInfoData, then a space,
 * then linkText wrapped in both a string annotation and a clickable link that calls
 * lineBindingClickListener.
 */
fun MemberLineBindingHint.buildLinkedWording(
    linkText: String,
    @SuppressLint("ResourceType")
    @ColorRes linkColor: Color,
    context: Context,
) = buildAnnotatedString {
    append(LineBindingWordingHelper(context, rewardInfoData).getHintWording())

    append(" ")

    pushStringAnnotation(tag = "LINE_BINDING", annotation = "LINE_BINDING_ACTION")

    pushLink(
        LinkAnnotation.Clickable(
            tag = "LINE_BINDING",
            styles = TextLinkStyles(
                style = SpanStyle(
                    color = linkColor
                )
            ),
            linkInteractionListener = { lineBindingClickListener.invoke() }
        )
    )
    append(linkText)
    // The pops close the link first and then the string annotation, the reverse of the order they
    // were pushed, so only linkText carries the link style and click handling.
    pop()
    pop()
}
