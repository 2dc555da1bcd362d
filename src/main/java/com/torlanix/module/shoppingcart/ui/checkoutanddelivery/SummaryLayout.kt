/*
 * A RelativeLayout that renders the checkout price summary: a shipping fee row for each
 * temperature type, promotion, coupon and designated-payment discount rows, the item count, the
 * subtotal, the grand total and a currency note. setup(ShoppingCartData) is the entry point. It
 * first hides every shipping row, then writes the subtotal and hands the shipping rows to
 * setShippingFees, which sends each selected delivery type to the normal, refrigerator, freezer or
 * retail-store setter. It ends by filling the discounts, quantity, total and currency note. The
 * view fields resolve against the layout that init inflates into this view.
 */
package com.torlanix.module.shoppingcart.ui.checkoutanddelivery

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import com.torlanix.base.utils.bind
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.core.model.shoppingcart.v4.DeliveryType
import com.torlanix.core.model.shoppingcart.v4.DisplayShippingType
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartData
import com.torlanix.data.model.shoppingcart.v4.TemperatureTypeDef
import com.torlanix.module.shoppingcart.R
import com.torlanix.shoppingcart.ShippingProfileDef
import java.math.BigDecimal

class SummaryLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val mNormalRoot: View by bind(R.id.shipping_summary_shipping_normal_root)

    private val mNormalShippingTitle: TextView by bind(R.id.shipping_delivery_summary_shipping_fee_title)

    private val mNormalFee: TextView by bind(R.id.shipping_delivery_summary_shipping_fee_normal)

    private val mNormalFeeBuyMore: TextView by bind(R.id.shipping_delivery_summary_shipping_fee_normal_buy_more)

    private val mRefrigeratorRoot: View by bind(R.id.shipping_summary_shipping_refrigerator_root)

    private val mRefrigeratorFee: TextView by bind(R.id.shipping_delivery_summary_shipping_fee_refrigerator)

    private val mRefrigeratorBuyMore: TextView by bind(R.id.shipping_delivery_summary_shipping_fee_refrigerator_buy_more)

    private val mFreezerRoot: View by bind(R.id.shipping_summary_shipping_freezer_root)

    private val mFreezerFee: TextView by bind(R.id.shipping_delivery_summary_shipping_fee_freezer)

    private val mFreezerBuyMore: TextView by bind(R.id.shipping_delivery_summary_shipping_fee_freezer_buy_more)

    private val mDiscountRoot: View by bind(R.id.shipping_delivery_summary_discount_root)

    private val mDiscount: TextView by bind(R.id.shipping_delivery_summary_discount)

    private val mCouponDiscountRoot: View by bind(R.id.shipping_delivery_summary_coupon_discount_root)

    private val mCouponDiscount: TextView by bind(R.id.shipping_delivery_summary_coupon_discount)

    private val mDesignatePromotionDiscountRoot: View by bind(R.id.shipping_delivery_summary_designate_payment_discount_root)

    private val mDesignatePromotionDiscount: TextView by bind(R.id.shipping_delivery_summary_designate_payment_discount)

    private val mTotalQty: TextView by bind(R.id.shipping_summary_total_qty)

    private val mTotalPayment: TextView by bind(R.id.shipping_delivery_summary_totalprice)

    private val mTotalPaymentWithShippingFee: TextView by bind(R.id.shipping_summary_shipping_totalpayment)

    private val mCurrencyDesc: TextView by bind(R.id.shipping_summary_currency_desc)

    /**
     * The getter builds a new NyLocaleConfig from context on every read, so updateCurrencyDesc and
     * its click listener each get a fresh instance.
     */
    private val mLocaleConfig: NyLocaleConfig
        get() = NyLocaleConfig(context)

    init {
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated views become children of this layout; every
        // bind(...) field above resolves against them.
        layoutInflater.inflate(R.layout.shipping_delivery_summary, this, true)
    }

    /**
     * The coupon row appears only when the summed coupon discount is nonzero. signum ignores
     * scale, so a total of 0.00 still hides the row, where equals(BigDecimal.ZERO) would not.
     */
    private fun setShippingCouponDiscountView(shippingType: DisplayShippingType) {
        val couponDiscount = getShippingCouponDiscountTotal(shippingType)
        if (couponDiscount.signum() != 0) {
            mCouponDiscountRoot.visibility = View.VISIBLE
            mCouponDiscount.text = PriceFormatHelper.parse(couponDiscount).format().toString()
        } else {
            mCouponDiscountRoot.visibility = View.GONE
        }
    }

    /**
     * Discounts are compared as negative amounts, and compareTo-based operators ignore scale. For
     * example, discount -30 with totalFee 60 shows "-30". Discount -30 with totalFee 0, or
     * discount 0 with any fee, hides the row.
     */
    private fun setShippingDiscount(shippingType: DisplayShippingType) {
        val discount = shippingType.totalPromotionDiscount
        val totalFee = shippingType.totalFee
        if (discount < BigDecimal.ZERO && totalFee > BigDecimal.ZERO) {
            mDiscountRoot.visibility = View.VISIBLE
            mDiscount.text = PriceFormatHelper.parse(discount).format().toString()
        } else {
            mDiscountRoot.visibility = View.GONE
        }
    }

    /**
     * Returns totalFee when ShippingFeeProcessor reports the type as free shipping, otherwise fee.
     * The !! means a null in whichever field is picked throws NullPointerException and aborts the
     * whole setup call.
     */
    @VisibleForTesting
    fun getShippingFee(deliveryType: DeliveryType): BigDecimal {
        return if (with(ShippingFeeProcessor) { deliveryType.isFreeShipping() }) {
            deliveryType.totalFee!!
        } else {
            deliveryType.fee!!
        }
    }

    /**
     * Sums shippingCouponDiscount over selected types, counting a null discount as zero. A type
     * whose shippingCouponSlaveId is exactly 0 is skipped, but a null id is still counted.
     * Example: selected types (id 5, -10), (id 0, -20) and (id null, null) give -10.
     */
    @VisibleForTesting
    fun getShippingCouponDiscountTotal(shippingType: DisplayShippingType): BigDecimal {
        var discount = BigDecimal.ZERO
        for (type in shippingType.deliveryTypeList) {
            if (type.shippingCouponSlaveId != null && type.shippingCouponSlaveId == 0L) {
                continue
            }
            if (type.isSelected) {
                val couponDiscount = type.shippingCouponDiscount ?: BigDecimal.ZERO
                discount = discount.add(couponDiscount)
            }
        }
        return discount
    }

    /**
     * Returns false as soon as any entry, selected or not, maps to Refrigerator or Freezer. An
     * empty list returns true. setNormalFee uses the result to pick the normal row title.
     */
    @VisibleForTesting
    fun isNormalOnly(deliveryTypeList: List<DeliveryType>): Boolean {
        for (type in deliveryTypeList) {
            when (TemperatureTypeDef.from(type.temperatureTypeDef)) {
                TemperatureTypeDef.Refrigerator, TemperatureTypeDef.Freezer -> {
                    return false
                }
                else -> {}
            }
        }
        return true
    }

    /**
     * Checks the selected group's profile type. When there is no selected group, null is passed to
     * ShippingProfileDef.from and compared like any other value.
     */
    @VisibleForTesting
    fun isRetailStoreDeliveryOrPickup(shoppingCartData: ShoppingCartData): Boolean {
        val typeDef = shoppingCartData.selectedCheckoutShippingTypeGroup?.shippingProfileTypeDef
        return ShippingProfileDef.from(typeDef) == ShippingProfileDef.RetailStoreDelivery ||
            ShippingProfileDef.from(typeDef) == ShippingProfileDef.RetailStorePickup
    }

    /**
     * The click listener is reassigned on each call, replacing the previous one. Both the label
     * and the dialog text insert the locale's currency name.
     */
    @VisibleForTesting
    fun updateCurrencyDesc() {
        if (NyConfigV2.isCurrencyDescHidden()) {
            mCurrencyDesc.visibility = View.GONE
        } else {
            mCurrencyDesc.visibility = View.VISIBLE
            mCurrencyDesc.text =
                context.getString(R.string.shopping_cart_pay_use_ntd, mLocaleConfig.getCurrencyName())
            mCurrencyDesc.setOnClickListener { v ->
                DialogUtils.showMessageDialog(
                    v.context,
                    v.context.getString(R.string.shopping_cart_pay_use_ntd_detail, mLocaleConfig.getCurrencyName()),
                    null
                )
            }
        }
    }

    /**
     * Visibility depends only on promotionId being nonzero, not on the amount. An id with a zero
     * reduction still shows the row, formatted as zero.
     */
    fun setDesignatePaymentDiscount(promotionId: Long, pReduce: BigDecimal) {
        if (promotionId != 0L) {
            mDesignatePromotionDiscountRoot.visibility = View.VISIBLE
            mDesignatePromotionDiscount.text =
                PriceFormatHelper.parse(pReduce)
                    .format().toString()
        } else {
            mDesignatePromotionDiscountRoot.visibility = View.GONE
        }
    }

    /**
     * Unselected types are skipped. In retail-store mode, the first selected type fills the normal
     * row with the group's totalFee and the loop stops, so later selected types render nothing.
     * Otherwise each selected type fills its temperature's row. Types that map to no known
     * temperature leave all rows hidden.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun setShippingFees(
        deliveryTypeList: List<DeliveryType>,
        isRetailStoreDeliveryOrPickup: Boolean,
        checkoutShippingTypeTotalFee: BigDecimal
    ) {
        for (type: DeliveryType in deliveryTypeList) {
            if (!type.isSelected) {
                continue
            }
            if (isRetailStoreDeliveryOrPickup) {
                setRetailStoreFee(type, checkoutShippingTypeTotalFee)
                break
            }
            when (TemperatureTypeDef.from(type.temperatureTypeDef)) {
                TemperatureTypeDef.Normal -> setNormalFee(type, isNormalOnly(deliveryTypeList))
                TemperatureTypeDef.Refrigerator -> setRefrigeratorFee(type)
                TemperatureTypeDef.Freezer -> setFreezerFee(type)
                else -> {}
            }
        }
    }

    /**
     * The generic shipping-fee title is used when the list holds only normal types. A list mixing
     * in refrigerated or frozen types gets the "normal" title instead, so the rows can be told
     * apart.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun setNormalFee(deliveryType: DeliveryType, isNormalOnly: Boolean) {
        mNormalRoot.visibility = View.VISIBLE
        mNormalFee.visibility = View.VISIBLE
        if (isNormalOnly) {
            mNormalShippingTitle.setText(R.string.shoppingcart_summary_shipping_fee_wording)
        } else {
            mNormalShippingTitle.setText(R.string.shoppingcart_normal_shipping_fee)
        }
        mNormalFee.text =
            ShippingFeeProcessor
                .formatShippingFee(context, getShippingFee(deliveryType))
        // A non-empty hint is rendered through parseWordingPrice as the "buy more" line. A null or
        // empty hint hides that line.
        val hint = deliveryType.hint
        if (hint != null && hint.isNotEmpty()) {
            mNormalFeeBuyMore.text = PriceFormatHelper.parseWordingPrice(hint)
            mNormalFeeBuyMore.visibility = View.VISIBLE
        } else {
            mNormalFeeBuyMore.visibility = View.GONE
        }
    }

    /**
     * Reuses the normal row but shows the group total passed in, not getShippingFee, so the
     * free-shipping choice between fee and totalFee does not apply here. The title is always the
     * generic wording.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun setRetailStoreFee(deliveryType: DeliveryType, totalFee: BigDecimal) {
        mNormalRoot.visibility = View.VISIBLE
        mNormalFee.visibility = View.VISIBLE
        mNormalShippingTitle.setText(R.string.shoppingcart_summary_shipping_fee_wording)
        mNormalFee.text =
            ShippingFeeProcessor
                .formatShippingFee(context, totalFee)
        val hint = deliveryType.hint
        if (hint != null && hint.isNotEmpty()) {
            mNormalFeeBuyMore.text = PriceFormatHelper.parseWordingPrice(hint)
            mNormalFeeBuyMore.visibility = View.VISIBLE
        } else {
            mNormalFeeBuyMore.visibility = View.GONE
        }
    }

    /**
     * Mirrors setRefrigeratorFee for the freezer row: the fee comes from getShippingFee, and the
     * hint drives the buy-more line.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun setFreezerFee(deliveryType: DeliveryType) {
        mFreezerRoot.visibility = View.VISIBLE
        mFreezerFee.visibility = View.VISIBLE
        mFreezerFee.text = ShippingFeeProcessor
            .formatShippingFee(context, getShippingFee(deliveryType))

        val hint = deliveryType.hint
        if (hint != null && hint.isNotEmpty()) {
            mFreezerBuyMore.text =
                PriceFormatHelper.parseWordingPrice(hint)
            mFreezerBuyMore.visibility = View.VISIBLE
        } else {
            mFreezerBuyMore.visibility = View.GONE
        }
    }

    /**
     * Same shape as setFreezerFee, writing to the refrigerator row's views.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun setRefrigeratorFee(deliveryType: DeliveryType) {
        mRefrigeratorRoot.visibility = View.VISIBLE
        mRefrigeratorFee.visibility = View.VISIBLE
        mRefrigeratorFee.text =
            ShippingFeeProcessor
                .formatShippingFee(context, getShippingFee(deliveryType))
        val hint = deliveryType.hint
        if (hint != null && hint.isNotEmpty()) {
            mRefrigeratorBuyMore.text =
                PriceFormatHelper.parseWordingPrice(hint)
            mRefrigeratorBuyMore.visibility = View.VISIBLE
        } else {
            mRefrigeratorBuyMore.visibility = View.GONE
        }
    }

    /**
     * Resets and redraws the summary from one cart snapshot. It can be called again with new data,
     * because the shipping rows are hidden first and only the selected types are turned back on.
     */
    fun setup(shoppingCartData: ShoppingCartData) {
        // All three shipping rows start hidden. Without this, rows from an earlier cart would stay
        // visible when the new cart lacks that temperature type.
        mNormalRoot.visibility = RelativeLayout.GONE
        mNormalFee.visibility = RelativeLayout.GONE
        mNormalFeeBuyMore.visibility = RelativeLayout.GONE

        mRefrigeratorRoot.visibility = RelativeLayout.GONE
        mRefrigeratorFee.visibility = RelativeLayout.GONE
        mRefrigeratorBuyMore.visibility = RelativeLayout.GONE

        mFreezerRoot.visibility = RelativeLayout.GONE
        mFreezerFee.visibility = RelativeLayout.GONE
        mFreezerBuyMore.visibility = RelativeLayout.GONE
        // A null subtotal is shown as a formatted zero rather than being left blank.
        mTotalPayment.text =
            PriceFormatHelper.parse(
                shoppingCartData.subTotalPaymentDisplay ?: BigDecimal.ZERO
            ).format().toString()
        // With no selected shipping group, the shipping rows stay hidden, and the discount and
        // coupon rows keep their previous visibility.
        val checkoutShippingType = shoppingCartData.selectedCheckoutShippingTypeGroup
        if (checkoutShippingType != null) {
            // A null delivery list is treated as empty, so setShippingFees draws no rows.
            val deliveryTypeList = checkoutShippingType.deliveryTypeList ?: emptyList()
            setShippingFees(
                deliveryTypeList,
                isRetailStoreDeliveryOrPickup(shoppingCartData),
                checkoutShippingType.totalFee
            )
            setShippingDiscount(checkoutShippingType)
            setShippingCouponDiscountView(checkoutShippingType)
        }
        // A null designate-payment discount is passed as zero. Visibility is still decided by the
        // promotion id.
        setDesignatePaymentDiscount(
            shoppingCartData.selectedDesignatePaymentPromotionId,
            shoppingCartData.designatePaymentPromotionDiscount ?: BigDecimal.ZERO
        )
        // The count row is hidden when salePageCount is null or 0. INVISIBLE keeps its layout
        // space so the rows around it do not shift.
        if (shoppingCartData.salePageCount != null && shoppingCartData.salePageCount != 0) {
            mTotalQty.visibility = View.VISIBLE
            mTotalQty.text =
                context.getString(R.string.shoppingcart_shipping_qty_product, shoppingCartData.salePageCount.toString())
        } else {
            mTotalQty.visibility = View.INVISIBLE
        }
        // totalPayment is passed straight to PriceFormatHelper, with no zero fallback as the
        // subtotal has. The colour comes from the shared CmsColor instance on every setup call.
        mTotalPaymentWithShippingFee.text =
            PriceFormatHelper.parse(shoppingCartData.totalPayment).format().toString()
        mTotalPaymentWithShippingFee.setTextColor(
            CmsColor.getInstance().getPriceTextColor()
        )
        // Runs last, so the currency note reflects the config at the time of this call.
        updateCurrencyDesc()
    }
}
