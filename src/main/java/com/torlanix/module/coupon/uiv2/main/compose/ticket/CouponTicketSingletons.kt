/*
 * Offers each ticket text style as a stored composable lambda that takes the string, so callers
 * can pass a style around as a function.
 */
package com.torlanix.module.coupon.uiv2.main.compose.ticket

import androidx.compose.runtime.Composable

object CouponTicketSingletons {
    /**
     * Each lambda is created once with the object and only forwards its argument to the matching
     * Render method.
     */
    val plainTextLambda: @Composable (String) -> Unit = { text -> with(CouponTicketPlainText) { RenderPlainText(text) } }
    val boldTextLambda: @Composable (String) -> Unit = { text -> with(CouponTicketBoldText) { RenderBoldText(text) } }
    val defaultTextLambda: @Composable (String) -> Unit = { text -> with(CouponTicketDefaultText) { RenderDefaultText(text) } }
    val mediumTextLambda: @Composable (String) -> Unit = { text -> with(CouponTicketMediumText) { RenderMediumText(text) } }
    val smallTextLambda: @Composable (String) -> Unit = { text -> with(CouponTicketSmallText) { RenderSmallText(text) } }
}
