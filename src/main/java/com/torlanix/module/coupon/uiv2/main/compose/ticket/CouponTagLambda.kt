/*
 * Adds six fixed coupon tag labels, one to five characters long, into the receiving FlowRow, each
 * through CouponTag.
 */
package com.torlanix.module.coupon.uiv2.main.compose.ticket

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object CouponTagLambda {
    @Composable
    fun FlowRowScope.RenderTags() {
        // One modifier is built once and shared, so every tag gets the same 4 dp padding on all
        // four sides.
        val tagModifier = Modifier.padding(4.dp)
        CouponTag(tagModifier, "超級券")
        CouponTag(tagModifier, "超級")
        CouponTag(tagModifier, "超級券券券")
        CouponTag(tagModifier, "超")
        CouponTag(tagModifier, "超級券券")
        CouponTag(tagModifier, "超級券")
    }
}
