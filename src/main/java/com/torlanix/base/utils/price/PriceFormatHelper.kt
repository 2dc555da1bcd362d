package com.torlanix.base.utils.price

import com.torlanix.core.global.config.NyConfigV2
import java.math.BigDecimal
import java.text.DecimalFormat

/** Prices as the shop shows them: its currency mark and thousands separators. */
object PriceFormatHelper {
    // A "$" right after letters is already a currency mark ("NT$1,000"), so formatting again leaves it.
    private val amount = Regex("""(?<![A-Za-z])\$(\d+(?:\.\d+)?)""")

    /** Wording from the server writes amounts as "$1000"; each becomes the shop's price text ("NT$1,000"). */
    @JvmStatic
    fun parseWordingPrice(wording: String?): String =
        amount.replace(wording.orEmpty()) { currencyMark() + DecimalFormat("#,##0.##").format(BigDecimal(it.groupValues[1])) }

    /** Server wording with "$amount" prices, as the shop shows it (the product page's name for [parseWordingPrice]). */
    @JvmStatic
    fun formatPriceText(wording: String?): String = parseWordingPrice(wording)

    /** A price to show: [Price.format] gives the shop's price text ("NT$1,000"). */
    @JvmStatic
    fun parse(price: BigDecimal?): Price = Price(price ?: BigDecimal.ZERO)

    class Price(val value: BigDecimal) {
        fun format(): CharSequence = currencyMark() + DecimalFormat("#,##0.##").format(value)
    }

    /** The shop's currency sign ("NT$" for TWD). */
    @JvmStatic
    fun currencyMark(): String = when (NyConfigV2.getCurrency()) {
        "TWD" -> "NT$"
        "HKD" -> "HK$"
        "MYR" -> "RM"
        else -> "$"
    }
}
