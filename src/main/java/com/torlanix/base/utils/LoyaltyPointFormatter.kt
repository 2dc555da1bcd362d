package com.torlanix.base.utils

import java.math.BigDecimal
import java.text.DecimalFormat

/** Points as the member sees them: grouped thousands, decimals only where there are some (1,234.5). */
object LoyaltyPointFormatter {
    @JvmStatic
    fun format(point: BigDecimal): String = DecimalFormat("#,##0.##").format(point)
}
