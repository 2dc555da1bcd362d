/*
 * Draws a coupon tag as a single Text whose outline and spacing come from its modifier chain. The
 * caller's modifier comes first, so its size or placement applies outside the border.
 */
package com.torlanix.module.coupon.uiv2.main.compose.ticket

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.torlanix.base.compose.dpToSp
import com.torlanix.module.base.R

/** One tag of a coupon ticket: [text] in small print inside a thin rounded outline. */
@Composable
fun CouponTag(modifier: Modifier, text: String) {
    // The border comes before the padding, so the 4dp by 1dp padding sits inside the 1dp outline.
    Text(
        text = text,
        modifier = modifier
            .border(1.dp, colorResource(R.color.cms_color_black_20), RoundedCornerShape(2.dp))
            .padding(horizontal = 4.dp, vertical = 1.dp),
        color = colorResource(R.color.cms_text_default_color),
        fontSize = 10.dp.dpToSp(),
    )
}
