package com.torlanix.data.model.ecoupon

import com.torlanix.core.model.date.TorlanixDate
import java.math.BigDecimal

/** One e-coupon (giveaway) of the shop. */
class ECouponDetail {
    var Id: Long = 0L
    var DiscountPercent: Double = 0.0
    var DiscountTypeDef: String? = null
    var TypeDef: String? = null
    var DiscountPrice: BigDecimal = BigDecimal.ZERO
    var StartDateTime: TorlanixDate = TorlanixDate()
    var EndDateTime: TorlanixDate = TorlanixDate()
    var TicketDisplayText: String = ""

    /** How the draw-out prompt is shown; see AppDrawOutPromptType. */
    var appDrawOutPromptType: String = ""
}
