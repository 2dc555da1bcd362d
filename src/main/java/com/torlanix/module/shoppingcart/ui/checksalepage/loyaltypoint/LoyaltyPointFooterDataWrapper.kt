package com.torlanix.module.shoppingcart.ui.checksalepage.loyaltypoint

import java.math.BigDecimal

/** The cart footer's loyalty points: the member's points, those usable on this cart, and whether they are used. */
data class LoyaltyPointFooterDataWrapper(
    val memberPoints: BigDecimal = BigDecimal.ZERO,
    val usablePoints: BigDecimal = BigDecimal.ZERO,
    val isUsed: Boolean = false,
)
