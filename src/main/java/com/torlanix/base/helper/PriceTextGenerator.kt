package com.torlanix.base.helper

import android.content.Context
import com.torlanix.R
import com.torlanix.base.utils.price.PriceFormatHelper
import java.math.BigDecimal

/** A card's price texts: the price, and the crossed-out suggested price (null when there is none to show). */
data class PriceText(val price: String, val suggestPrice: String?)

/** Turns prices into the shop's price texts ("NT$1,280"). */
open class PriceTextGenerator(private val context: Context) {

    /** The suggested price is shown only when it is above the price. */
    fun getPriceText(price: BigDecimal, suggestPrice: BigDecimal): PriceText =
        PriceText(format(price), format(suggestPrice).takeIf { suggestPrice > price })

    /** "NT$100 + 50 points", with the plain price crossed out. */
    fun getPointsPayPriceText(price: BigDecimal, suggestPrice: BigDecimal, pairsPrice: BigDecimal, pairsPoints: Int): PriceText =
        PriceText(context.getString(R.string.product_card_points_pay, format(pairsPrice), pairsPoints), format(price.max(suggestPrice)))

    private fun format(price: BigDecimal) = PriceFormatHelper.parseWordingPrice("$" + price.stripTrailingZeros().toPlainString())
}

/** The price texts of product cards in lists. */
class DisplayPriceTextGenerator(context: Context) : PriceTextGenerator(context)
