/*
 * Shows secondary ticket text at 12 dp in the base black_20 color, with 2 dp of padding on top.
 */
package com.torlanix.module.coupon.uiv2.main.compose.ticket

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.torlanix.base.compose.dpToSp
import com.torlanix.module.base.R

object CouponTicketSmallText {
    @Composable
    fun RenderSmallText(text: String) {
        // It shares color and size with CouponTicketPlainText, but pads the top instead of the end
        // and sets no width cap.
        Text(
            text = text,
            modifier = Modifier.padding(
                top = 2.dp
            ),
            color = colorResource(id = R.color.cms_color_black_20),
            fontSize = 12.dp.dpToSp(),
        )
    }
}
