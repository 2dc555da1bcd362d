/*
 * Shows the coupon ticket's hot tag as one Text, with the wording from the coupon module's strings
 * and white text from the base module's colors.
 */
package com.torlanix.module.coupon.uiv2.main.compose.ticket

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.torlanix.base.compose.dpToSp
import com.torlanix.module.base.R as BaseR
import com.torlanix.module.coupon.R

object CouponCardHotTag {
    @Composable
    fun RenderHotTag() {
        // No background is drawn here, so the white text is readable only over what the caller
        // puts behind it. The 6 dp padding is horizontal only, and the 12 dp size passes through
        // dpToSp.
        Text(
            text = stringResource(R.string.coupon_ticket_hot_tag),
            modifier = Modifier.padding(horizontal = 6.dp),
            color = colorResource(id = BaseR.color.cms_color_white),
            fontSize = 12.dp.dpToSp(),
        )
    }
}
