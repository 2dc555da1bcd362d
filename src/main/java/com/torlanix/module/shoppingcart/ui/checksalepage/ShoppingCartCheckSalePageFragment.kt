/*
 * Drives the first checkout step of the shopping cart. It shows the cart's sale pages in a
 * swipeable list where the user can change quantities, remove items, move them to favorites and
 * open promotions, coupons and gifts, then hands off to the checkout-and-delivery screen. It is
 * the View for a presenter created in onCreate: the presenter calls back into the View methods
 * here, and the adapter's click listener forwards user actions to the presenter. Cart service
 * calls for deleting, tracing and quantity updates go through base-class helpers that call back
 * into private methods here; those rebind the item through the presenter and refresh the cart
 * badge count. When the host activity implements IAbsShoppingCart it is captured in onAttach and
 * supplies the two buy-extra components wired in onCreateView, so onAttach, onCreate and
 * onCreateView must run in that order.
 */
package com.torlanix.module.shoppingcart.ui.checksalepage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Outline
import android.graphics.Path
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torlanix.ViewUtil
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.agatha.AppProxyLogger
import com.torlanix.base.helper.FavoriteHelper
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.modulecontract.navigator.INavigator
import com.torlanix.base.modulecontract.shoppingcart.BaseShoppingCartSalePageWrapper
import com.torlanix.base.modulecontract.shoppingcart.IShoppingCartWrapper
import com.torlanix.base.repo.sharedprefs.ShoppingCartPrefs
import com.torlanix.base.router.args.toProductPage
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.MsgUtils
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.base.utils.navigator.FragmentNavigator
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.base.utils.toLoggerApiErrorEvent
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.model.shoppingcart.v4.SalePageList
import com.torlanix.core.model.shoppingcart.v4.SelectedDeliveryPeriod
import com.torlanix.core.model.shoppingcart.v4.SelectedMaxDeliveryCount
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.shoppingcart.v4.PromotionTypeDef
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ShoppingCartErrorCodeUtil
import com.torlanix.module.shoppingcart.service.OnUpdateQtySuccessListener
import com.torlanix.module.shoppingcart.ui.AbsShoppingCartDataFragment
import com.torlanix.module.shoppingcart.ui.IAbsShoppingCart
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.ShoppingCartCheckoutAndDeliveryFragment
import com.torlanix.module.shoppingcart.ui.checksalepage.buyextra.BuyExtraComponent
import com.torlanix.module.shoppingcart.ui.checksalepage.buyextra.IBuyExtraComponent
import com.torlanix.module.shoppingcart.ui.checksalepage.buyextra.IShoppingCartBuyExtraView
import com.torlanix.module.shoppingcart.ui.checksalepage.buyextra.ThresholdBuyExtraComponent
import com.torlanix.module.shoppingcart.ui.checksalepage.couponselector.CouponSelectorFragment
import com.torlanix.module.shoppingcart.ui.checksalepage.data.NextStepAlertWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.giftselector.GiftSelectorFragment
import com.torlanix.module.shoppingcart.ui.checksalepage.loyaltypoint.LoyaltyPointFooterDataWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.loyaltypoint.LoyaltyPointFooterView
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.InsufficientPointsSalePageWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.NoAvailableCheckoutPeriodSalePageWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.SalePageItemWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.SoldOutSalePageWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.UnMappingOverseaSalePageItemWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.UnMappingSalePageItemWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.salepage.wrapper.UnPurchaseExtraSalePageWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.shippingfooter.ShippingFooterController
import com.torlanix.module.shoppingcart.ui.checksalepage.viewholder.BuyExtraWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.viewholder.SalePageGiftCouponItemWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.viewholder.ThresholdBuyExtraWrapper
import com.torlanix.module.shoppingcart.ui.checksalepage.viewholder.UnMappingSalePageGiftCouponItemWrapper
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.retrofit.WebApiDomainHelper
import com.torlanix.theme.AppCompatTintUtil
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.TargetUtils
import com.torlanix.views.TorlanixEmptyView
import com.torlanix.views.ProgressBarView
import com.torlanix.web.NavigatorManagerUtils

import java.math.BigDecimal
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

import retrofit2.HttpException

/**
 * Implements the presenter's View contract and the buy-extra callbacks; through BackPressedHandler
 * the shipping footer gets the first chance at Back presses.
 */
class ShoppingCartCheckSalePageFragment : AbsShoppingCartDataFragment(), IBuyExtraComponent.OnAddedToCartListener, IShoppingCartBuyExtraView, ShoppingCartCheckSalePageContract.View, BackPressedHandler {

    /**
     * Assigned in onCreate; because it is lateinit, any View callback or click that reaches it
     * earlier throws.
     */
    lateinit var presenter: ShoppingCartCheckSalePageContract.Presenter

    @JvmField
    var buyExtraComponent: BuyExtraComponent? = null

    /**
     * Same source and null rule as buyExtraComponent, but bound through bindView and unbound in
     * onDestroyView.
     */
    @JvmField
    var thresholdBuyExtraComponent: ThresholdBuyExtraComponent? = null

    /**
     * Set in onAttach from the attach context and used for prefs, colors, dialogs and logging.
     */
    private lateinit var mContext: Context
    private lateinit var mRecyclerView: androidx.recyclerview.widget.RecyclerView
    private lateinit var mShoppingCartBottomNextStep: Button
    private lateinit var mBottomErrorText: TextView
    private lateinit var mBottomErrorNoSpaceText: TextView
    private lateinit var mTopLayout: LinearLayout
    private lateinit var mStep1Text: TextView
    private lateinit var mStep1Progress: View

    private lateinit var mBottomLayout: LinearLayout

    /**
     * Its visibility decides whether showBubbleHint shows or suppresses the hint.
     */
    private lateinit var mEmptyView: TorlanixEmptyView
    private lateinit var mProgressBarView: ProgressBarView
    private lateinit var mShoppingCartTopBar: ShoppingCartTopBarV2
    private lateinit var mBubbleHintLayout: ConstraintLayout
    private lateinit var mFooterLoyaltyPoint: LoyaltyPointFooterView

    private lateinit var mAdapter: ShoppingCartCheckSalePageAdapter
    /**
     * Non-null only when the host activity implements IAbsShoppingCart; it is captured in
     * onAttach, which runs before onCreate passes it to the presenter.
     */
    private var absShoppingCart: IAbsShoppingCart? = null
    /**
     * Built from the inflated layout in onCreateView and exposed to the presenter through
     * getShippingFooterController; it also gets the first chance at Back presses.
     */
    private lateinit var shippingFooterController: ShippingFooterController

    /**
     * Created on first use with requireActivity, so the helper is only built while the fragment is
     * attached.
     */
    private val favoriteHelperLazy: Lazy<FavoriteHelper> = lazy {
        FavoriteHelper(
            requireActivity()
        )
    }
    private val favoriteHelper: FavoriteHelper by favoriteHelperLazy

    /**
     * Fetches the singleton on every access instead of caching it.
     */
    private val analyticsManager: AnalyticsManager
        get() = AnalyticsManager.getInstance()

    /**
     * A buy-extra block is shown only when all three conditions hold: the component is enabled, it
     * has items, and the user has not hidden buy-extra in ShoppingCartPrefs.
     */
    private fun shouldShowBuyExtra(buyExtra: IBuyExtraComponent): Boolean {
        return buyExtra.isEnabled() && buyExtra.hasItems() && !ShoppingCartPrefs.getInstance(mContext).isBuyExtraHidden()
    }

    /**
     * Asks the base class for this shop's cart count and pushes it to the shared badge helper; the
     * callback parses the returned string as an integer, so "3" sets the count to 3.
     */
    private fun refreshCartCount() {
        fetchShoppingCartCount({
            ShoppingCartCountHelper.updateCount(
                Integer.parseInt(it!!)
            )
        }, getCartShopId())
    }

    /**
     * Shows the message under the cart and tints the next-step button grey with white text; the
     * button stays enabled, and only finishActivity disables it.
     */
    private fun showBottomError(errorMessage: String) {
        mBottomErrorText.visibility = View.VISIBLE
        mBottomErrorText.text = errorMessage
        AppCompatTintUtil.setBackgroundTint(mShoppingCartBottomNextStep, ContextCompat.getColor(mContext, com.torlanix.R.color.shoppingcart_non_use_next_step))
        mShoppingCartBottomNextStep.setTextColor(ContextCompat.getColor(mContext, com.torlanix.module.base.R.color.cms_color_white))
    }

    /**
     * Logs only HttpExceptions that come with an error code, recording URL, error code, status,
     * message and body. Any exception thrown while logging is caught and dropped, so reporting
     * never interrupts the caller.
     */
    override fun showError(e: Throwable?, errCode: String?) {
        try {
            if (e is HttpException && errCode != null) {
                val loggerApiErrorEvent = e.toLoggerApiErrorEvent(errCode)
                AppProxyLogger.getInstance(mContext).logApiError(
                    loggerApiErrorEvent.getUrl(),
                    loggerApiErrorEvent.getErrorCode(),
                    loggerApiErrorEvent.getStatusCode(),
                    loggerApiErrorEvent.getErrorMessage(),
                    loggerApiErrorEvent.getResponseBody()
                )
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The threshold component gets the remaining amount before its visibility is decided, so the
     * block it shows reflects the new value. Each component is handled on its own: it is shown and
     * added to the list when shouldShowBuyExtra passes, and otherwise dismissed or hidden. A null
     * component is skipped.
     */
    override fun showUnReachPurchaseExtraAmount(unReachPurchaseExtraAmount: BigDecimal) {
        thresholdBuyExtraComponent?.setUnReachAmount(unReachPurchaseExtraAmount)
        thresholdBuyExtraComponent?.let {
            if (shouldShowBuyExtra(it)) {
                it.show()
                addThresholdBuyExtraItem()
            } else {
                it.dismiss()
            }
        }
        buyExtraComponent?.let {
            if (shouldShowBuyExtra(it)) {
                addBuyExtraItem()
            } else {
                it.hide()
            }
        }
    }

    /**
     * Shows a message dialog saying the cart cannot be shipped; confirming it scrolls the list
     * back to its first row.
     */
    override fun showLoading() {
        showConfirmMessageDialogue(getString(R.string.shoppingcart_can_not_shipping_message)) { _, _ ->
            mRecyclerView.smoothScrollToPosition(0)
        }
    }

    /**
     * Runs with each fresh list. The presenter first restores state from the fragment arguments,
     * then the adapter gets the data and a new click listener, and finally a full refresh redraws
     * every row.
     */
    override fun showShoppingCartList(data: ArrayList<IShoppingCartWrapper>) {
        presenter.restoreState(arguments)
        mAdapter.setData(data)
        mAdapter.setOnItemClickListener(object : ShoppingCartCheckSalePageAdapter.OnItemClickListener {

            // Opens the promotion page, treating the id as a PromotionEngine promotion.
            override fun onPromotionEngineClick(promotionId: Int) {
                openPromotionPage(promotionId, "PromotionEngine")
            }

            override fun onSalePageClick(shoppingCartWrapper: SalePageList) {
                SchemeRouter.openSalePage(context, shoppingCartWrapper.salePageId.toInt())
            }

            // Asks for confirmation, showing the sale page title; the delete button removes the
            // item through presenter.onSoldOutItemRemoved, and cancel does nothing.
            override fun onSalePageMoveToFav(shoppingCartWrapper: SalePageList) {
                DialogUtils.showTwoButtonDialog(
                    context,
                    context?.getString(com.torlanix.module.base.R.string.move_to_fav_and_delete_item_dialog_title),
                    shoppingCartWrapper.title,
                    context?.getString(R.string.shoppingcart_delete),
                    { _: DialogInterface?, _: Int ->
                        presenter.onSoldOutItemRemoved(
                            shoppingCartWrapper.salePageId.toInt()
                        )
                    },
                    context?.getString(R.string.shoppingcart_cancel), null, true, null
                )
            }

            // Replaces the cart content frame with the gift selector and adds it to the back
            // stack, so Back returns to this list.
            override fun onGiftSelectorClick(promotionEngineId: Int) {
                FragmentNavigator.create().replace().addToBackStack().setFragment(GiftSelectorFragment.newInstance(promotionEngineId))
                    .setTag(
                        ShoppingCartCheckSalePageFragment::class.java
                            .simpleName
                    ).setContainerId(R.id.shoppingcart_content_frame).navigate(context)
            }

            override fun onCouponSelectorClick() {
                showCouponSelectorPage()
            }

            // Tracks the claim, then refreshes the whole cart through the presenter.
            override fun onClaimAllCoupon() {
                analyticsManager.trackContentSelect(
                    context?.getString(com.torlanix.module.base.R.string.fa_claim_all_coupon), null,
                    context?.getString(com.torlanix.module.base.R.string.fa_claim_all_coupon_item),
                    context?.getString(com.torlanix.module.base.R.string.fa_shopping_cart), null, null
                )
                presenter.refreshShoppingCart()
            }

            // Routes a cancel tap into the same delete, favorite or cancel dialog as a swipe; it
            // passes the wrapper's own view type and -1 as the position because no row was swiped.
            override fun onItemCancelClick(salePageListWrapper: BaseShoppingCartSalePageWrapper) {
                analyticsManager.trackCrashlyticsEventWithLabel(
                    getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
                    getString(com.torlanix.module.base.R.string.ga_btn_press),
                    getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_cancel_btn)
                )
                notifyItemRemoved(salePageListWrapper, salePageListWrapper.getViewType(), -1)
            }

            // Shows the progress bar before asking the presenter to remove the sale page;
            // hideCheckoutButton hides it again later.
            override fun onItemCancel(salePageListWrapper: BaseShoppingCartSalePageWrapper) {
                clearSoldOutList()

                analyticsManager.trackCrashlyticsEventWithLabel(
                    getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
                    getString(com.torlanix.module.base.R.string.ga_btn_press),
                    getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_change_saleitem_number)

                )
                presenter.removeSalePage(salePageListWrapper)
            }

            // Follows the same order as onItemCancel, with the progress bar first and then the
            // presenter, but increases the quantity instead.
            override fun onItemQtyIncrease(salePageListWrapper: BaseShoppingCartSalePageWrapper) {
                clearSoldOutList()

                analyticsManager.trackCrashlyticsEventWithLabel(
                    getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
                    getString(com.torlanix.module.base.R.string.ga_btn_press),
                    getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_change_saleitem_number)
                )
                presenter.increaseItemQty(salePageListWrapper)
            }

            // Reads the row from the adapter at the swiped position and maps each wrapper class to
            // a fixed view-type number for the confirm dialog; notifyItemChangedAt lists the same
            // numbers, so a cancelled swipe redraws the row. Gift-coupon wrappers skip the dialog
            // and are removed at once by sale page id. A wrapper of any other class gets nothing
            // beyond the swipe tracking.
            override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                val wrapper = mAdapter.getItem(position)
                trackSwipeRemove()
                when (wrapper) {
                    is SalePageItemWrapper -> {
                        notifyItemRemoved(wrapper, 3, position)
                    }
                    is SoldOutSalePageWrapper -> {
                        notifyItemRemoved(wrapper, 4, position)
                    }
                    is UnMappingSalePageItemWrapper -> {
                        notifyItemRemoved(wrapper, 7, position)
                    }
                    is UnMappingOverseaSalePageItemWrapper -> {
                        notifyItemRemoved(wrapper, 28, position)
                    }
                    is UnPurchaseExtraSalePageWrapper -> {
                        notifyItemRemoved(wrapper, 17, position)
                    }
                    is InsufficientPointsSalePageWrapper -> {
                        notifyItemRemoved(wrapper, 25, position)
                    }
                    is SalePageGiftCouponItemWrapper -> {
                        // 兌換商品處理
                        val salePageGiftCouponItemWrapper =
                            wrapper as SalePageGiftCouponItemWrapper?
                        val salePageId = salePageGiftCouponItemWrapper!!.getSalePage().salePageId.toInt()
                        // Redeemed items get no confirm dialog; the presenter removes them
                        // directly by id.
                        presenter.onSoldOutItemRemoved(salePageId)
                    }
                    is UnMappingSalePageGiftCouponItemWrapper -> {
                        // 兌換商品處理
                        val salePageGiftCouponItemWrapper =
                            wrapper as UnMappingSalePageGiftCouponItemWrapper?
                        val salePageId = salePageGiftCouponItemWrapper!!.getSalePageItem().salePageId.toInt()
                        presenter.onSoldOutItemRemoved(salePageId)
                    }
                    is NoAvailableCheckoutPeriodSalePageWrapper -> {
                        notifyItemRemoved(wrapper, 27, position)
                    }
                }
            }

            override fun onShippingClick() {
                analyticsManager.trackCrashlyticsEventWithLabel(
                    getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
                    getString(com.torlanix.module.base.R.string.ga_btn_press),
                    getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_shipping)
                )
            }

            override fun onSalePageItemClick(salePageWrapper: BaseShoppingCartSalePageWrapper) {
                analyticsManager.trackCrashlyticsEventWithLabel(
                    getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
                    getString(com.torlanix.module.base.R.string.ga_btn_press),
                    getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_saleitem)
                )
                // Opens the product page for the item's sale page id, kind and selected SKU.
                NyRouteDestinations.toProductPage(
                    salePageWrapper.getSalePageId(),
                    salePageWrapper.getSalePageKind(), true, salePageWrapper.getSelectedSkuId()
                ).navigate(activity)
            }

            // Records whether the promotion's condition is met, then opens the page for its type.
            override fun onPromotionTagClick(promotionId: Int, promotionType: String, isPromotionMatchCondition: Boolean) {
                analyticsManager.trackCrashlyticsEventWithLabel(
                    context?.getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
                    context?.getString(com.torlanix.module.base.R.string.ga_btn_press),
                    if (isPromotionMatchCondition) context?.getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_promotion_match)
                    else context?.getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_promotion_non_match)
                )
                openPromotionPage(promotionId, promotionType)
            }

            override fun onPromotionActivityWordClick(promotionId: Int, promotionType: String) {
                analyticsManager.trackCrashlyticsEventWithLabel(
                    context?.getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
                    context?.getString(com.torlanix.module.base.R.string.ga_btn_press),
                    context?.getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_activity_word_mention)
                )
                openPromotionPage(promotionId, promotionType)
            }

            // Delivery choices go straight to the presenter without any tracking.
            override fun onDeliveryPeriodSelected(selectedDeliveryPeriod: SelectedDeliveryPeriod) {
                presenter.onDeliveryPeriodSelected(selectedDeliveryPeriod)
            }

            override fun onMaxDeliveryCountSelected(selectedMaxDeliveryCount: SelectedMaxDeliveryCount) {
                presenter.onMaxDeliveryCountSelected(selectedMaxDeliveryCount)
            }
        })
        // Uses a full data-set change because the new list may differ in size and order from the
        // previous one.
        notifyAdapterDataChanged()
    }

    /**
     * Puts the coupon selector into the cart content frame on the back stack, tagged with this
     * fragment's class name like the gift selector.
     */
    private fun showCouponSelectorPage() {
        val fragment = CouponSelectorFragment.newInstance()
        FragmentNavigator.create().replace().addToBackStack().setFragment(fragment)
            .setTag(ShoppingCartCheckSalePageFragment::class.java.simpleName)
            .setContainerId(R.id.shoppingcart_content_frame)
            .navigate(activity)
    }

    /**
     * Re-fetches the sale page list through the presenter.
     */
    override fun onRefresh() {
        presenter.fetchShoppingCartSaleList()
    }

    /**
     * Picks the detail screen by promotion type. The three total-based types share the discount
     * detail screen, ReachQty has its own screen and PromotionEngine opens the engine screen. Any
     * other value from PromotionTypeDef.from opens nothing.
     */
    private fun openPromotionPage(promotionId: Int, promotionType: String) {
        when (PromotionTypeDef.from(promotionType)) {
            PromotionTypeDef.TotalPrice,
            PromotionTypeDef.TotalQty,
            PromotionTypeDef.TotalPriceFreeGift -> {
                ActivityNavUtils.openPromoteDiscountDetail(activity, promotionId, true)
            }
            PromotionTypeDef.ReachQty -> {
                ActivityNavUtils.openPromotionDetail(activity, promotionId)
            }
            PromotionTypeDef.PromotionEngine -> {
                ActivityNavUtils.openPromotionEngineDetail(activity, promotionId, true)
            }
            else -> {
            }
        }
    }

    /**
     * Two-button dialog with the count filled into both title and message. The cancel button does
     * nothing, and only the confirm button runs onContinue, so the caller's next step happens only
     * on explicit confirmation.
     */
    override fun showPromotionAlert(promotionCount: Int, onContinue: () -> Unit) {
        val ctx = requireContext()
        DialogUtils.showTwoButtonDialog(ctx,
            ctx.getString(
                R.string.shoppingcart_check_sale_page_promotion_gift_alarm_title,
                promotionCount.toString()
            ),
            ctx.getString(
                R.string.shoppingcart_check_sale_page_promotion_gift_alarm_message,
                promotionCount.toString()
            ),
            ctx.getString(R.string.shopping_cart_promotion_gift_selector_qty_alarm_cancel),
            { _, _ -> },
            ctx.getString(R.string.shopping_cart_promotion_gift_selector_qty_alarm_confirm),
            { _, _ -> onContinue.invoke() },
            true, null
        )
    }

    /**
     * Hides the no-space notice; showCartContent is the counterpart that shows it.
     */
    override fun showEmptyCart() {
        mBottomErrorNoSpaceText.visibility = View.GONE
    }

    /**
     * Builds the text from the generic error message plus the code in parentheses; for example,
     * code "E7" gives the message followed by "(E7)". Without a code the message is used alone.
     * The dialog's only button re-fetches the list and redraws the adapter.
     */
    override fun showApiError(errCode: String?) {
        var errCodeMsg = getString(R.string.shoppingcart_step1_api_error_message)
        if (errCode != null) {
            errCodeMsg += "($errCode)"
        }
        DialogUtils.showSingleButtonDialog(context, errCodeMsg, false, getString(com.torlanix.R.string.ok)) { _, _ ->
            presenter.fetchShoppingCartSaleList()
            notifyAdapterDataChanged()
        }
    }

    /**
     * Shows a message dialog saying no shipping has been selected.
     */
    override fun showEmptyView() {
        showConfirmMessageDialogue(getString(R.string.shoppingcart_not_selected_shipping_message))
    }

    /**
     * Suppressed while the empty view is visible, so the hint never appears over an empty cart;
     * otherwise the text is set and the pointer image gets a triangular outline.
     */
    override fun showBubbleHint(message: String) {
        if (mEmptyView.visibility == View.VISIBLE) {
            mBubbleHintLayout.visibility = View.GONE
        } else {
            mBubbleHintLayout.visibility = View.VISIBLE
            val txtErrorMessage: TextView = mBubbleHintLayout.findViewById(com.torlanix.module.base.R.id.bottom_right_bubble_hint_message)
            txtErrorMessage.text = message

            val view: ImageView = mBubbleHintLayout.findViewById(com.torlanix.module.base.R.id.bubble_hint_triangle_down)
            view.outlineProvider = object : ViewOutlineProvider() {
                // Outline follows the downward triangle so its shadow keeps the same shape
                override fun getOutline(view: View, outline: Outline) {
                    val path = Path()
                    path.moveTo(0f, 0f)
                    path.lineTo(view.width.toFloat(), 0f)
                    path.lineTo(view.width / 2f, view.height.toFloat())
                    path.close()
                    outline.setConvexPath(path)
                }
            }
        }
    }

    override fun hideBubbleHint() {
        mBubbleHintLayout.visibility = View.GONE
    }

    /**
     * Counts rows of the two given view types through the presenter and places the buy-extra row
     * right after them; for example, a count of 2 puts it at index 3 and tells the adapter a row
     * was inserted there. With a count of 0 nothing is added.
     */
    override fun addBuyExtraItem() {
        val startIndex = presenter.countItemsOfType(16, 13)
        if (startIndex > 0) {
            presenter.replaceItemAt(startIndex + 1, BuyExtraWrapper(activity))
            mAdapter.notifyItemInserted(startIndex + 1)
        }
    }

    /**
     * Uses the same placement rule as addBuyExtraItem but counts only one view type, so the
     * threshold row follows those rows.
     */
    override fun addThresholdBuyExtraItem() {
        val startIndex = presenter.countItemsOfType(13)
        if (startIndex > 0) {
            presenter.replaceItemAt(startIndex + 1, ThresholdBuyExtraWrapper(activity))
            mAdapter.notifyItemInserted(startIndex + 1)
        }
    }

    /**
     * Formats the limit as a price and shows it as the bottom error, which also greys the
     * next-step button.
     */
    override fun showMinimumPriceLimit(priceLimit: BigDecimal) {
        val message = getString(R.string.shoppingcart_totalprice_overshippinglimit, PriceFormatHelper.parse(priceLimit).format().toString())
        showBottomError(message)
    }

    override fun showMaximumPriceLimit(priceLimit: BigDecimal) {
        val message = getString(R.string.shoppingcart_totalprice_undershippinglimit, PriceFormatHelper.parse(priceLimit).format().toString())
        showBottomError(message)
    }

    /**
     * Switches to the empty state: every content area, the bubble hint, the loyalty footer and the
     * progress bar are hidden, and only the empty view is shown.
     */
    override fun showOnlyEmptyView() {
        mTopLayout.visibility = View.GONE
        mRecyclerView.visibility = View.GONE
        mBottomLayout.visibility = View.GONE
        shippingFooterController.hide()
        hideBubbleHint()
        mEmptyView.show()
        mFooterLoyaltyPoint.hide()
        hideCheckoutButton()
    }

    /**
     * Shows the message that MsgUtils finds for the code; the quantity-update failure path uses
     * it.
     */
    fun showErrorCodeMessage(code: String) {
        MsgUtils.showErrorMessage(mContext, code)
    }

    /**
     * Tracks the next-step tap, reports the cart to analytics with the session id when a cart is
     * given, then replaces the content frame with the checkout-and-delivery step. Unlike the
     * selectors, this transaction is not added to the back stack.
     */
    override fun showShoppingCart(shoppingCartV4: ShoppingCartV4?) {
        analyticsManager.trackCrashlyticsEventWithLabel(
            getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
            getString(com.torlanix.module.base.R.string.ga_btn_press),
            getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_next_step)
        )
        if (shoppingCartV4 != null) {
            val shopBuyerSessionId = IdManager.getSessionId()
            analyticsManager.trackFacebookCart(context, shoppingCartV4, shopBuyerSessionId)
            analyticsManager.trackCheckoutCart(shoppingCartV4, shopBuyerSessionId)
        }

        val fragment = ShoppingCartCheckoutAndDeliveryFragment.newInstance()
        FragmentNavigator.create().replace().setFragment(fragment)
            .setTag(ShoppingCartCheckSalePageFragment::class.java.simpleName)
            .setContainerId(R.id.shoppingcart_content_frame)
            .navigate(activity)
    }

    /**
     * Passes the message and both listeners to DialogUtils' positive/neutral dialog.
     */
    override fun showThreeButtonDialog(strMessage: String, listener1: DialogInterface.OnClickListener, listener2: DialogInterface.OnClickListener) {
        DialogUtils.showPositiveNeutralDialog(context, strMessage, listener1, listener2)
    }

    /**
     * Asks the base class to add the item to the trace list with its shop, sale page, SKU,
     * quantity and option data; on success addTraceItem finishes the move using the given view
     * type.
     */
    override fun addSalePageToTrace(
        wrapper: BaseShoppingCartSalePageWrapper, optionalTypeDef: String,
        optionalTypeId: Int, viewType: Int
    ) {
        addItemToTraceList(
            { addTraceItem(wrapper, viewType) },
            getCartShopId(), wrapper.getSalePageId(), wrapper.getSkuId(), wrapper.getPurchaseQty(),
            optionalTypeDef, optionalTypeId
        )
    }

    /**
     * Deletes the item through the base class using the wrapper's own shop id; on completion
     * deleteSaleItem receives the view type and the result string.
     */
    override fun removeSalePageFromCart(
        wrapper: BaseShoppingCartSalePageWrapper, optionalTypeDef: String,
        optionalTypeId: Int, viewType: Int
    ) {
        deleteShoppingCartItem(
            { deleteSaleItem(wrapper, viewType, it) },
            wrapper.getShopId(), wrapper.getSalePageId(), wrapper.getSkuId(), wrapper.getPurchaseQty(),
            optionalTypeDef, optionalTypeId
        )
    }

    /**
     * Lets the presenter rebind the list after the removal, refreshes the badge count and reports
     * the deletion with the sale page id; the wrapper's price, SKU and quantity also go through
     * trackAddToCart. The result string is never read.
     */
    private fun deleteSaleItem(salePageWrapper: BaseShoppingCartSalePageWrapper, oldOptionId: Int, isSuccess: String?) {
        presenter.bindSalePageItem(salePageWrapper, oldOptionId)

        refreshCartCount()

        analyticsManager.trackCrashlyticsEventWithLabel(
            getString(com.torlanix.module.base.R.string.ga_data_category_shopingcart),
            getString(com.torlanix.module.base.R.string.ga_data_action_shoppingcart_delete),
            salePageWrapper.getSalePageId().toString()
        )

        analyticsManager.trackAddToCart(
            salePageWrapper.getSalePageId().toString(),
            salePageWrapper.getTitle(),
            salePageWrapper.getPrice()?.toDouble(),
            salePageWrapper.getSkuId().toString(),
            salePageWrapper.getSkuName(),
            salePageWrapper.getQty().toLong(),
            salePageWrapper.getCategoryName()
        )
    }

    /**
     * Shows the system-busy message and passes the listener on to the message dialog.
     */
    override fun showDialog(listener: DialogInterface.OnClickListener?) {
        DialogUtils.showMessageDialog(
            requireContext(), getString(com.torlanix.R.string.alert_system_busy),
            listener
        )
    }

    /**
     * Shows a short toast confirming that a coupon was received.
     */
    override fun dismissDialog() {
        Toast.makeText(
            context,
            getString(com.torlanix.R.string.coupon_receive_success),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Completes a move to favorites. It marks the sale page as a favorite, posts an EventBus
     * string event for subscribers elsewhere, rebinds the list and refreshes the count, then sends
     * several analytics events. A missing price is sent as 0.0 to the trace event but as null to
     * the others.
     */
    private fun addTraceItem(salePageWrapper: BaseShoppingCartSalePageWrapper, oldOptionId: Int) {
        favoriteHelper.addFavorite(salePageWrapper.getSalePageId())
        EventBus.getDefault().post("onTraceItemAddOrRemoveSuccess")
        presenter.bindSalePageItem(salePageWrapper, oldOptionId)

        refreshCartCount()

        analyticsManager.trackCrashlyticsEventWithLabel(
            getString(com.torlanix.module.base.R.string.ga_data_category_favorite_shoppingcart),
            getString(com.torlanix.module.base.R.string.ga_data_action_favorite_add_trace),
            salePageWrapper.getSalePageId().toString()
        )
        val shopBuyerSessionId = IdManager.getSessionId()

        analyticsManager
            .trackAddToTrace(context, salePageWrapper.getPrice()?.toDouble() ?: 0F.toDouble(),
                salePageWrapper.getSalePageId(), salePageWrapper.getTitle(), "", shopBuyerSessionId)

        analyticsManager.trackItemClick(
            salePageWrapper.getSalePageId().toString(), salePageWrapper.getTitle(),
            salePageWrapper.getPrice()?.toDouble(), getString(com.torlanix.module.base.R.string.fa_shopping_cart), null, salePageWrapper.getCategoryName(), shopBuyerSessionId
        )

        analyticsManager.trackAddToCart(
            salePageWrapper.getSalePageId().toString(), salePageWrapper.getTitle(), salePageWrapper.getPrice()?.toDouble(),
            salePageWrapper.getSkuId().toString(), salePageWrapper.getSkuName(), salePageWrapper.getQty().toLong(),
            salePageWrapper.getCategoryName()
        )
    }

    override fun showToast(message: String, duration: Int) {
        Toast.makeText(context, message, duration).show()
    }

    /**
     * The dialog title includes the number of sold-out items; continuing removes them through
     * continueAfterSoldOut, and cancelling does nothing.
     */
    override fun showShoppingCartSoldOutList(list: List<SalePageList>) {
        DialogUtils.showConfirmCancelDialog(
            context, getString(R.string.shoppingcart_has_soldout, list.size.toString()),
            getString(R.string.shoppingcart_continue),
            { dialog: DialogInterface?, which: Int -> continueAfterSoldOut(this, list, dialog, which) },
            getString(R.string.shoppingcart_cancel), null
        )
    }

    /**
     * Shows the progress bar; hideCheckoutButton hides it again.
     */
    override fun clearSoldOutList() {
        mProgressBarView.visibility = View.VISIBLE
    }

    /**
     * Closes the shopping cart through the activity, and does nothing once the fragment is no
     * longer attached.
     */
    override fun dismissProgress() {
        activity?.let { ActivityNavUtils.closeShoppingCart(it) }
    }

    override fun showConfirmMessageDialogue(message: String, listener: DialogInterface.OnClickListener?) {
        DialogUtils.showMessageDialog(requireContext(), message, listener)
    }

    /**
     * Shows the no-space notice under the list; showEmptyCart hides it.
     */
    override fun showCartContent() {
        mBottomErrorNoSpaceText.visibility = View.VISIBLE
        mBottomErrorNoSpaceText.text = getString(R.string.shoppingcart_bottom_error_nospace)
    }

    /**
     * Hides the bottom error text that showBottomError set.
     */
    override fun hideCartContent() {
        mBottomErrorText.visibility = View.GONE
    }

    /**
     * Hands the action's type and path to the presenter, which decides what the button does.
     */
    private fun performNextStepAction(fragment: ShoppingCartCheckSalePageFragment, action: NextStepAlertWrapper.ButtonAction, dialog: DialogInterface?, which: Int) {
        val type = action.getType()
        val path = action.getPath()
        fragment.presenter.handleButtonAction(type, path)
    }

    /**
     * Does the same forwarding as performNextStepAction and serves the negative button of the
     * next-step alert.
     */
    private fun performSecondNextStepAction(fragment: ShoppingCartCheckSalePageFragment, action: NextStepAlertWrapper.ButtonAction, dialog: DialogInterface?, which: Int) {
        val type = action.getType()
        val path = action.getPath()
        fragment.presenter.handleButtonAction(type, path)
    }

    /**
     * Removes the listed items through the base class. Once that is done,
     * presenter.releaseResources runs, then clearInvalidItems, which is the same call the
     * next-step button makes.
     */
    private fun continueAfterSoldOut(fragment: ShoppingCartCheckSalePageFragment, list: List<SalePageList>, dialog: DialogInterface?, which: Int) {
        fragment.removeSoldOutItems(
            {
                fragment.presenter.releaseResources()
                fragment.presenter.clearInvalidItems()
            },
            list
        )
    }

    /**
     * Runs once for every swipe, before the wrapper type is checked.
     */
    private fun trackSwipeRemove() {
        analyticsManager.trackCrashlyticsEventWithLabel(
            getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
            getString(com.torlanix.module.base.R.string.ga_btn_press),
            getString(com.torlanix.module.base.R.string.ga_shoppingcart_swipe_remove)
        )
    }

    /**
     * Shows the presenter's message with an empty title; the positive action sits on the first
     * button and the negative action on the second, and each is forwarded to the presenter with
     * its type and path.
     */
    override fun showNextStepAlert(wrapper: NextStepAlertWrapper) {
        val leftAction = wrapper.getNegativeAction()
        val rightAction = wrapper.getPositiveAction()
        DialogUtils.showTwoButtonDialog(
            mContext,
            "",
            wrapper.getMessage(),
            rightAction.getText(),
            { dialog, which -> performNextStepAction(this, rightAction, dialog, which) },
            leftAction.getText(),
            { dialog, which -> performSecondNextStepAction(this, leftAction, dialog, which) },
            false,
            null
        )
    }

    /**
     * Tries the registered classifier first: when it parses the URL into a navigator, that
     * navigator runs and the method returns. A null classifier or a null parse result falls
     * through; internal links then open through the in-app navigator, and every other URL opens in
     * a web view.
     */
    override fun openRedirectUrl(redirectUrl: String) {
        var navigator: INavigator?

        NaviClassifierProvider.getClassifier()?.let {
            navigator = it.parse(redirectUrl)
            navigator?.run {
                navigate(requireContext())
                return
            }
        }

        if (TargetUtils.isInternalLink(redirectUrl, false)) {
            NavigatorManagerUtils.navigate(activity, redirectUrl)
        } else {
            ActivityNavUtils.openWebView(requireContext(), redirectUrl)
        }
    }

    /**
     * Gives the footer its data and the change callback; the footer view supplies the callback's
     * three values.
     */
    override fun setLoyaltyPointFooter(
        data: LoyaltyPointFooterDataWrapper,
        onDataChanged: (Boolean, BigDecimal, BigDecimal) -> Unit
    ) {
        mFooterLoyaltyPoint.setData(data)
        mFooterLoyaltyPoint.setOnDataChanged(onDataChanged)
    }

    /**
     * Restores the themed CMS style and re-enables the next-step button, undoing finishActivity.
     */
    override fun hideProgressBar() {
        CmsColor.getInstance().setButtonStyle(mShoppingCartBottomNextStep)
        mShoppingCartBottomNextStep.isEnabled = true
    }

    /**
     * Builds the presenter with this view, the base class data manager and the host activity
     * captured in onAttach.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ShoppingCartCheckSalePagePresenter(this, mIShoppingCartDataManager, absShoppingCart)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the fragment manager attaches it.
        val layout = inflater.inflate(R.layout.shoppingcart_check_salepage, container, false)

        // The layout's preload web view is configured and loads the web domain as soon as the view
        // is created.
        val webView: WebView = layout.findViewById(R.id.preload_webview)
        setupWebView(webView)

        // Must exist before any presenter callback that touches the footer, including those
        // triggered by presenter.submitOrder at the end of this method.
        shippingFooterController = ShippingFooterController(layout)

        mFooterLoyaltyPoint = layout.findViewById(R.id.shoppingcartLoyaltyFooter)
        mFooterLoyaltyPoint.setDividerView(layout.findViewById(R.id.shopping_cart_footer_layout_divider))

        mRecyclerView = layout.findViewById(R.id.shoppingcart_recycler_view)
        mBottomErrorText = layout.findViewById(R.id.bottom_error_text)
        mBottomErrorNoSpaceText = layout.findViewById(R.id.bottom_error_nospace_text)
        mProgressBarView = layout.findViewById(R.id.shoppingcart_progressbar_view)

        // The top bar wraps two views from this layout; updateShoppingCart feeds it new cart data.
        mShoppingCartTopBar = ShoppingCartTopBarV2().apply {
            this.bindViews(
                layout.findViewById(R.id.top_error_container),
                layout.findViewById(R.id.top_error_text_bg_line)
            )
        }

        mTopLayout = layout.findViewById(R.id.top_info_layout)
        mStep1Text = layout.findViewById(R.id.tv_shoppingcart_step1)
        mStep1Progress = layout.findViewById(R.id.view_shoppingcart_step1_progress)
        // The step indicator uses the CMS theme color for both its text and its progress bar.
        mStep1Text.setTextColor(CmsColor.getInstance().getThemeColor())
        mStep1Progress.setBackgroundColor(CmsColor.getInstance().getThemeColor())
        mBottomLayout = layout.findViewById(R.id.bottom_info_layout)
        mEmptyView = layout.findViewById(R.id.shoppingcart_empty_view)
        mShoppingCartBottomNextStep = layout.findViewById(R.id.shoppingcart_next_step_button)
        mBubbleHintLayout = layout.findViewById(R.id.shoppingcart_check_salepage_bubble_hint)

        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        // Sets the spacing for each row: the first row gets no top margin, every other row uses
        // its wrapper's getTopMargin, and only the last row gets 10dp below it. Rows whose adapter
        // position is unknown (-1) get no offsets.
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val posA = parent.getChildAdapterPosition(view)
                if (posA < 0) {
                    return
                }
                val marginTop = if (posA == 0) {
                    0
                } else {
                    mAdapter.getItem(parent.getChildAdapterPosition(view)).getTopMargin()
                }

                // Extra bottom spacing only below the last item
                outRect.set(
                    0, marginTop, 0,
                    if (posA == mAdapter.itemCount - 1) UnitConverter.dpToPx(10.0F, resources.displayMetrics) else 0
                )
            }
        })
        // The next-step button starts the presenter's clearInvalidItems flow, the same call made
        // after sold-out items are removed.
        mShoppingCartBottomNextStep.run {
            setOnClickListener { presenter.clearInvalidItems() }
        }
        // Both buy-extra components come from the host activity and are wired to this fragment as
        // listener and view before the adapter is built with them; onDestroyView undoes the view
        // binding.
        buyExtraComponent = absShoppingCart?.getBuyExtraComponent()
        buyExtraComponent?.setOnAddedToCartListener(this)
        buyExtraComponent?.attachView(this)
        thresholdBuyExtraComponent = absShoppingCart?.getThresholdBuyExtraComponent()
        thresholdBuyExtraComponent?.addOnAddedToCartListener(this)
        thresholdBuyExtraComponent?.bindView(this)
        // The adapter is built with both components, and either one may be null.
        mAdapter = ShoppingCartCheckSalePageAdapter(activity, buyExtraComponent, thresholdBuyExtraComponent)
        mRecyclerView.adapter = mAdapter
        // Swipe gestures go through an ItemTouchHelper whose callback is given the adapter.
        val callback = SimpleItemTouchHelperCallback(mAdapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(mRecyclerView)

        // Refreshes the cart badge as soon as the view is created.
        refreshCartCount()

        // Starts the presenter's work only after every view and the adapter exist, because its
        // callbacks touch them.
        presenter.submitOrder()
        return layout
    }

    /**
     * Unbinds both buy-extra components from this fragment so they stop calling into destroyed
     * views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        buyExtraComponent?.detachView(this)
        thresholdBuyExtraComponent?.unbindView(this)
    }

    /**
     * Pauses only the buy-extra component; the threshold component gets no pause call here.
     */
    override fun onPause() {
        super.onPause()
        buyExtraComponent?.pause()
    }

    /**
     * Calls presenter.releaseResources on every resume, not only the first.
     */
    override fun onResume() {
        super.onResume()
        presenter.releaseResources()
    }

    /**
     * Sets the title and records the screen, the page load, checkout step 1 and the presenter's
     * current cart each time the fragment starts.
     */
    override fun onStart() {
        super.onStart()
        setActionBarTitle(getString(com.torlanix.R.string.actionbar_title_cart))
        analyticsManager.trackScreen(getString(com.torlanix.module.base.R.string.ga_shoppingcart_check_salepage))
        analyticsManager.trackPageLoad(getString(com.torlanix.module.base.R.string.fa_shopping_cart), null, null)
        analyticsManager.trackCheckoutStep(1, getString(com.torlanix.module.base.R.string.fa_view_cart))
        analyticsManager.trackShoppingCart(presenter.getShoppingCart())
    }

    /**
     * The shipping footer gets the first chance at Back. If it declines, the saved shipping info
     * is cleared and false is returned, so normal Back handling continues.
     */
    override fun handleBackPressed(): Boolean {
        val footerIsHandled = shippingFooterController.handleBackPressed()
        if (!footerIsHandled) {
            ShoppingCartPrefs.getInstance(mContext).saveShippingInfo(null)
        }
        return footerIsHandled
    }

    /**
     * Keeps the context and stores the activity as IAbsShoppingCart when it implements that
     * interface; the context is cast to Activity before the check.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        val activity = context as Activity
        if (activity is IAbsShoppingCart) {
            absShoppingCart = activity
        }
    }

    /**
     * Passes the new cart data to the top bar.
     */
    override fun updateShoppingCart(shoppingCartV4: ShoppingCartV4) {
        mShoppingCartTopBar.update(shoppingCartV4)
    }

    /**
     * Greys the next-step button with a tinted rounded background and disables it; hideProgressBar
     * re-enables it.
     */
    override fun finishActivity() {
        val selectedBg = AppCompatTintUtil.getTintedDrawable(com.torlanix.R.drawable.bg_round_corner_submit_btn,
            ContextCompat.getColor(mContext, com.torlanix.R.color.shoppingcart_non_use_next_step),
            ContextCompat.getColor(mContext, com.torlanix.R.color.shoppingcart_non_use_next_step))
        mShoppingCartBottomNextStep.background = selectedBg
        mShoppingCartBottomNextStep.setTextColor(ContextCompat.getColor(mContext, com.torlanix.module.base.R.color.cms_color_white))
        mShoppingCartBottomNextStep.isEnabled = false
    }

    /**
     * Asks the user what to do with the item. Delete shows the progress bar, tracks the tap and
     * lets the presenter remove the item; move to favorites does the same but calls
     * updateSalePageItem. Cancel and dismiss both hide the progress bar and redraw the swiped row
     * so it returns to place.
     */
    override fun notifyItemRemoved(salePageWrapper: BaseShoppingCartSalePageWrapper, viewType: Int, swipePosition: Int) {

        DialogUtils.showThreeOptionDialog(
            this.context,
            salePageWrapper.getTitle(),
            getString(R.string.shoppingcart_delete), { dialog, _ ->
                clearSoldOutList()
                analyticsManager.trackCrashlyticsEventWithLabel(
                    getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
                    getString(com.torlanix.module.base.R.string.ga_btn_press),
                    getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_remove_saleitem)
                )

                presenter.onSalePageSwiped(salePageWrapper, viewType)
            },
            getString(R.string.shoppingcart_move_to_fav),
            { dialog, _ ->
                clearSoldOutList()
                analyticsManager.trackCrashlyticsEventWithLabel(
                    getString(com.torlanix.module.base.R.string.ga_category_shoppingcart),
                    getString(com.torlanix.module.base.R.string.ga_btn_press),
                    getString(com.torlanix.module.base.R.string.ga_lable_shoppingcart_saleitem_move_to_fav)
                )
                presenter.updateSalePageItem(salePageWrapper, viewType)
            },
            getString(R.string.shoppingcart_cancel),
            { _, _ ->
                hideCheckoutButton()
                notifyItemChangedAt(viewType, swipePosition)
            },
            { _ ->
                hideCheckoutButton()
                notifyItemChangedAt(viewType, swipePosition)
            })
    }

    /**
     * Redraws the row at the given position only for the view types the swipe handler uses; any
     * other type leaves the row as it is.
     */
    private fun notifyItemChangedAt(viewType: Int, swipePosition: Int) {
        // Restores the swiped row for the sale page view types
        when (viewType) {
            3, 4, 7, 17, 25, 27, 28 -> mAdapter.notifyItemChanged(swipePosition)
        }
    }

    /**
     * Sends the quantity change through the base class. When the return code is "API0001", the
     * item is deleted, the list is redrawn and the page reloaded. On any other return code or on
     * failure, the wrapper's quantity is set to the value passed as position, the progress bar is
     * hidden and a message is shown.
     */
    override fun notifyItemQtyChanged(salePageWrapper: BaseShoppingCartSalePageWrapper, position: Int) {
        updateItemQty(object : OnUpdateQtySuccessListener {
            override fun onSuccess(returnCode: ReturnCode) {
                if ("API0001" == returnCode.ReturnCode) {
                    presenter.deleteSalePage(salePageWrapper)
                    notifyAdapterDataChanged()
                    presenter.reloadCheckSalePage()
                } else {
                    salePageWrapper.setQty(position)
                    hideCheckoutButton()
                    // A missing server message becomes an empty dialog text.
                    showConfirmMessageDialogue(returnCode.Message ?: "")
                }
            }

            override fun onFailure(throwable: Throwable?) {
                salePageWrapper.setQty(position)
                hideCheckoutButton()
                // Looks up the display code for an API-server error; when no code is found, both
                // the message and the log entry are skipped.
                val errCode: String? = ShoppingCartErrorCodeUtil.getErrorCode(
                    ErrorDisplayCodeUtil.Host.ApiServer,
                    "102"
                )
                if (null != errCode) {
                    showErrorCodeMessage(errCode)
                    showError(throwable, errCode)
                }
            }
        }, salePageWrapper)
    }

    /**
     * Hides the progress bar that clearSoldOutList showed.
     */
    override fun hideCheckoutButton() {
        mProgressBarView.visibility = View.GONE
    }

    /**
     * Throws if called before onCreateView builds the controller, because the field is lateinit.
     */
    override fun getShippingFooterController(): ShippingFooterController {
        return shippingFooterController
    }

    /**
     * Redraws every row; used after list replacement, quantity deletions and error retries.
     */
    private fun notifyAdapterDataChanged() {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Turns on JavaScript, DOM storage and wide viewport, turns off zoom, and sets mixed content
     * to compatibility mode; ViewUtil applies its own settings after these, and then the web
     * domain is loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(webView: WebView) {
        webView.webViewClient = WebViewClient()
        webView.requestFocus(android.view.View.FOCUS_DOWN)
        webView.settings.setSupportZoom(false)
        webView.settings.builtInZoomControls = false
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        ViewUtil.configureWebView(webView)
        webView.loadUrl(WebApiDomainHelper.getWebDomain())
    }

    /**
     * Tells the host activity that the cart step stopped; nothing happens without an
     * IAbsShoppingCart host.
     */
    override fun onStop() {
        super.onStop()
        absShoppingCart?.onShoppingCartStop()
    }

    companion object {

        /**
         * Key for the no-space flag in the fragment arguments, which showShoppingCartList hands to
         * presenter.restoreState.
         */
        private const val ARG_NO_SPACE = "com.torlanix.shoppingcartv4.nospace"

        /**
         * Stores the flag in the arguments bundle so it is kept when the fragment is recreated
         * with its arguments.
         */
        fun newInstance(isNoSpace: Boolean): ShoppingCartCheckSalePageFragment {
            val fragment = ShoppingCartCheckSalePageFragment()
            val args = Bundle()
            args.putBoolean(ARG_NO_SPACE, isNoSpace)
            fragment.arguments = args
            return fragment
        }
    }
}
