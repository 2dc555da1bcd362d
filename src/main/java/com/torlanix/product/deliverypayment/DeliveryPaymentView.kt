/*
 * Shows a delivery and payment panel that loads the shop's shipping and payment options once it is
 * attached to a window, then renders them through a Compose content function. The host sets the
 * sale page wrapper and a dismiss listener before attach. onAttachedToWindow runs the request on a
 * main-thread scope. populateLayout then wires the dismiss button, passes navigation callbacks
 * into the Compose content and hides the loading view. Detaching drops the binding and cancels
 * running requests, but the scope can launch again on the next attach.
 */
package com.torlanix.product.deliverypayment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.torlanix.R
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.router.args.PaymentInfoArg
import com.torlanix.base.router.args.PaymentInfoType
import com.torlanix.base.router.args.ShippingFeeRuleArg
import com.torlanix.base.router.args.coupon.CouponMainNavigator
import com.torlanix.base.router.args.coupon.CouponMainTabEnum
import com.torlanix.base.router.args.toPayPromotionWebFragment
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.data.model.salepage.FeeRule
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.data.model.shoppingcart.v4.ShopPayShippingData
import com.torlanix.databinding.ProductDeliverypaymentDialogBinding
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.deliverypayment.view.DeliveryPaymentContent
import com.torlanix.routeargs.argsgen.toPaymentInfo
import com.torlanix.routeargs.argsgen.toShippingFeeRule
import com.torlanix.utils.ActivityNavUtils
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class DeliveryPaymentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val layoutInflater = LayoutInflater.from(context)
    private val inflatedBinding: ProductDeliverypaymentDialogBinding =
        ProductDeliverypaymentDialogBinding.inflate(layoutInflater, this, true)
    /**
     * Nullable copy of the binding so populateLayout skips view work after detach;
     * onAttachedToWindow restores it from inflatedBinding.
     */
    private var binding: ProductDeliverypaymentDialogBinding? = inflatedBinding
    /**
     * Parent of every request launched from scope.
     */
    private val job: CompletableJob = Job()
    private val scope = CoroutineScope(job + Dispatchers.Main)
    /**
     * Read when the request finishes, so it must be set before that point to appear in the
     * content.
     */
    private var salePageWrapper: SalePageWrapper? = null
    private var dismissListener: OnDismissListener? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binding = inflatedBinding
        // Runs on Dispatchers.Main, so populateLayout can touch views directly after the request
        // suspends.
        scope.launch {
            try {
                val includeShippingTypeIds = NyConfigV2.getIncludeShippingTypeIds()
                val includePaymentTypeIds = NyConfigV2.getIncludePaymentTypeIds()

                val ret = WebApiClient.getShopPayShipping(includeShippingTypeIds, includePaymentTypeIds)

                // Only API0001 counts as success; any other code still renders the panel, with
                // empty lists, so the loading view is removed.
                if (ReturnCodeType.from(ret.returnCode) == ReturnCodeType.API0001) {
                    populateLayout(salePageWrapper, ret.data)
                } else {
                    // Fall back to empty shipping and payment lists when the request does not succeed
                    populateLayout(salePageWrapper, ShopPayShippingData(listOf(), listOf()))
                }
            } catch (e: Throwable) {
                // On a thrown error populateLayout is not called, so the loading view stays
                // visible.
                ApiErrorHandler.handle(e)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding = null
        // cancelChildren rather than cancel keeps job active, so a later attach can launch into
        // the same scope.
        job.cancelChildren()
    }

    fun setOnDismissListener(listener: OnDismissListener) {
        this.dismissListener = listener
    }

    fun setSalePageWrapper(salePageWrapper: SalePageWrapper?) {
        this.salePageWrapper = salePageWrapper
    }

    private fun populateLayout(salePageWrapper: SalePageWrapper?, shopPayShippingData: ShopPayShippingData?) {
        binding?.dismissButton?.setOnClickListener {
            dismissListener?.onDismiss()
        }

        // The callbacks below turn content events into route navigation. For installment info,
        // allCount 5 and available 3 fill the two placeholders of installment_offer_bank_info as
        // "5" and "3", and the bank names become newline-separated body text.
        binding?.composeView?.let { composeView ->
            composeView.setContent {
                DeliveryPaymentContent(
                    deliveryPaymentDataWrapper = DeliveryPaymentDataWrapper(salePageWrapper),
                    shopPayShippingData = shopPayShippingData,
                    openWebFragment = ::navigateToWebFragment,
                    openPaymentInfo = { title, wordingString, type ->
                        navigateToPaymentInfo(
                            PaymentInfoType.RelatedInfo,
                            title,
                            PriceFormatHelper.parseWordingPrice(wordingString),
                            type
                        )
                    },
                    openWebViewFromShoppingCart = ::navigateToWebViewFromShoppingCart,
                    openMainCoupon = ::navigateToMainCouponActivity,
                    openInstallmentOfferInfo = { allCount, available, bankList ->
                        navigateToPaymentInfo(
                            PaymentInfoType.Installment,
                            composeView.context.getString(
                                R.string.installment_offer_bank_info,
                                allCount.toString(),
                                available.toString()
                            ),
                            bankList.joinToString("\n"),
                            null
                        )
                    },
                    openShippingFeeRule = { shippingTitle, feeRule ->
                        navigateToShippingFeeRule(shippingTitle, feeRule)
                    }
                )
            }
        }
        // Hidden only after the content is set, so the loading view covers the panel until data or
        // the empty fallback arrives.
        binding?.loadingView?.visibility = View.GONE
    }

    /**
     * Opens the coupon list tab filtered to shipping coupons.
     */
    private fun navigateToMainCouponActivity() {
        CouponMainNavigator(context)
            .createRoute(
                couponMainTabEnum = CouponMainTabEnum.CouponList,
                couponTypeFilter = CouponType.Shipping
            )
            .navigate(context)
    }

    private fun navigateToPaymentInfo(
        paymentInfoType: PaymentInfoType,
        titleString: String,
        contentString: String,
        imageResId: Int?
    ) {
        // imageResId is null for installment info; related info passes the type supplied by the
        // content.
        NyRouteDestinations.toPaymentInfo(PaymentInfoArg(paymentInfoType, titleString, contentString, imageResId))
            .navigate(context)
    }

    private fun navigateToShippingFeeRule(shippingTitle: String, feeRule: FeeRule?) {
        NyRouteDestinations.toShippingFeeRule(ShippingFeeRuleArg(shippingTitle, feeRule))
            .navigate(context)
    }

    private fun navigateToWebViewFromShoppingCart(url: String) {
        ActivityNavUtils.navigateToWebView(this.context, url, true)
    }

    private fun navigateToWebFragment(url: String) {
        // Empty URLs are ignored, so no blank promotion page is opened.
        if (url.isNotEmpty()) NyRouteDestinations.toPayPromotionWebFragment(url, false).navigate(context)
    }

    interface OnDismissListener {
        fun onDismiss()
    }
}
