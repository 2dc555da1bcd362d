/*
 * Draws one white, rounded, 55dp-high row for the LINE account binding: an icon and a name on the
 * left and a status button at the right edge. When status.isBound is true the button is
 * BoundStatusButton with the already-bound text and no click handler; otherwise it is
 * BindingStatusButton, whose clicks call lineBindingClickListener. The Row and the button share
 * one Box, so the button is laid over the row's right side instead of following the name.
 */
package com.torlanix.memberzone.accountbinding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torlanix.base.compose.IconText
import com.torlanix.base.compose.dpToSp
import com.torlanix.memberzone.accountbinding.model.AccountBindingStatusWrapper
import com.torlanix.module.base.R

@Composable
fun LineStatus(
    status: AccountBindingStatusWrapper,
    lineBindingClickListener: () -> Unit,
) {
    // Clip and background come before padding, so the white fill covers the whole rounded shape
    // while the content, including the end-aligned button, is inset 12dp from each side.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(55.dp)
            .clip(shape = RoundedCornerShape(8.dp))
            .background(Color.White)
            .padding(start = 12.dp, end = 12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // With no vertical padding on the Box, fillMaxHeight makes the Row 55dp tall, and each
        // child's CenterVertically alignment overrides the Row's Top alignment.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .background(Color.White),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // After the fixed 28dp square, wrapContentSize lets the glyph take its own size inside
            // it, with 8dp end padding before the name.
            IconText(
                modifier = Modifier
                    .height(28.dp)
                    .width(28.dp)
                    .wrapContentSize()
                    .padding(end = 8.dp)
                    .align(alignment = Alignment.CenterVertically),
                text = stringResource(R.string.ico_line),
                fontColor = colorResource(com.torlanix.R.color.line_icon_color),
                fontSize = 24.dp.dpToSp(),
            )
            Text(
                // Fall back to "LINE" when no name is available
                text = status.displayName
                    .let {
                        // An empty name shows LINE; any non-empty name, even one of only spaces,
                        // is shown unchanged.
                        if (it.isNotEmpty()) it else "LINE"
                    },
                modifier = Modifier.align(
                    alignment = Alignment.CenterVertically
                ),
                color = Color.Black,
                fontSize = 14.dp.dpToSp(),
                fontWeight = FontWeight.Medium,
            )
        }
        if (status.isBound) {
            BoundStatusButton(
                modifier = Modifier.align(
                    alignment = Alignment.CenterEnd
                ),
                text = stringResource(
                    id = com.torlanix.R.string.member_zone_account_binding_already_bound
                )
            )
        } else {
            BindingStatusButton(
                modifier = Modifier.align(
                    alignment = Alignment.CenterEnd,
                ),
                text = stringResource(
                    id = com.torlanix.R.string.member_zone_account_binding_bind,
                ),
                onButtonClick = { lineBindingClickListener() }
            )
        }
    }
}
