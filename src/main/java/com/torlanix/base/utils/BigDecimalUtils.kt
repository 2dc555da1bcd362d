package com.torlanix.base.utils

import java.math.BigDecimal

object BigDecimalUtils {
    /** Equal in value, whatever the scale (1.0 equals 1). */
    @JvmStatic
    fun isEqual(a: BigDecimal, b: BigDecimal): Boolean = a.compareTo(b) == 0
}
