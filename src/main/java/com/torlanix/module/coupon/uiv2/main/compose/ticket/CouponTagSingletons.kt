/*
 * Stores the tag rendering as one composable lambda built with the object, so callers reuse the
 * same instance.
 */
package com.torlanix.module.coupon.uiv2.main.compose.ticket

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

object CouponTagSingletons {
    val tagLambda: @Composable FlowRowScope.() -> Unit = { with(CouponTagLambda) { RenderTags() } }
}
