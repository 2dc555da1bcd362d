/*
 * Builds its views in code and hands every choice to the presenter, which answers through the View
 * methods here. onCreate creates the presenter over the shared ShoppingCartDataManager and the
 * host activity's checkout settings. Each list is a RadioGroup that fill rebuilds whenever the
 * presenter sends new data, so the checked state follows what the server returned. The last
 * ShoppingCartData shown is kept in cart for the weight link and the area name. Messages, API
 * errors and the placed order's code all write to one result text, each replacing the last.
 */
package com.torlanix.module.shoppingcart.ui.checkoutanddelivery

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.base.utils.navigator.FragmentNavigator
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.core.model.shoppingcart.StatisticsTypeDef
import com.torlanix.core.model.shoppingcart.v4.ShoppingCartData
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.shoppingcart.v4.TemperatureTypeDef
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ShoppingCartErrorCodeUtil
import com.torlanix.module.shoppingcart.payment.ThirdPartySDKPayment
import com.torlanix.module.shoppingcart.ui.IAbsShoppingCart
import com.torlanix.module.shoppingcart.ui.ShoppingCartActivity
import com.torlanix.module.shoppingcart.ui.ShoppingCartDataManager
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.overweightdialog.OverweightDialogAction
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist.ShoppingCartStoreListFragment
import com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist.StoreListType
import com.torlanix.module.shoppingcart.ui.checksalepage.ShoppingCartCheckSalePageFragment
import com.torlanix.module.shoppingcart.ui.payready.TaiwanPayReadyFragment
import com.torlanix.shoppingcart.ShippingProfileDef
import com.torlanix.utils.ActivityNavUtils
import tech.cherri.tpdirect.api.TPDGooglePay
import java.math.BigDecimal

/**
 * Checkout and delivery: the shop's shipping and pay types to choose from (with the chosen shipping type's delivery
 * types and the chosen pay type's pay promotions, when the server gives more than one or any), the cart's fee summary (SummaryLayout) as
 * the server computed it for the choices, the cart's area and weight (a cart too heavy for the chosen type is told
 * so), the pickup stores for store pickup, and checking out; a placed order's pay page opens next.
 */
class ShoppingCartCheckoutAndDeliveryFragment : RetrofitActionBarFragment(), ShoppingCartCheckoutAndDeliveryContract.View {
    /**
     * Assigned only through setPresenter. onCreate reads it right after constructing the
     * presenter, so that constructor must already have called setPresenter, or the lateinit read
     * throws.
     */
    private lateinit var presenter: ShoppingCartCheckoutAndDeliveryContract.Presenter
    private lateinit var summary: SummaryLayout
    private lateinit var shippingGroup: RadioGroup
    private lateinit var deliveryGroup: RadioGroup
    private lateinit var payGroup: RadioGroup
    private lateinit var promotionGroup: RadioGroup
    private lateinit var storeList: Button
    private lateinit var checkout: Button
    private lateinit var result: TextView
    private lateinit var areaWeight: TextView
    private lateinit var areaTotal: TextView
    /**
     * Null until the first showShoppingCart; until then the weight link does nothing and
     * getSelectedShippingArea returns "".
     */
    private var cart: ShoppingCartData? = null

    override fun setPresenter(presenter: ShoppingCartCheckoutAndDeliveryContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any other host passes null pay and shipping settings to the presenter.
        val host = activity as? ShoppingCartActivity
        ShoppingCartCheckoutAndDeliveryPresenter(
            this, ShoppingCartCheckoutAndDeliveryRepository(ShoppingCartDataManager), host?.paySetting, host?.shippingSetting,
        )
        (activity as? IAbsShoppingCart)?.let { presenter.attachShoppingCart(it) }
    }

    /**
     * Every lateinit view is assigned here, so the show methods may only run after onCreateView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        summary = SummaryLayout(context)
        shippingGroup = RadioGroup(context)
        deliveryGroup = RadioGroup(context)
        payGroup = RadioGroup(context)
        promotionGroup = RadioGroup(context)
        // Hidden until showShippingTypeName reports a pickup type.
        storeList = Button(context).apply {
            setText(R.string.shoppingcart_store_list)
            visibility = View.GONE
            setOnClickListener {
                // The list is added to the back stack, so Back returns here, and onResume restores
                // the title and calls the presenter again.
                FragmentNavigator.create().replace().addToBackStack().setContainerId(R.id.shoppingcart_content_frame)
                    .setFragment(ShoppingCartStoreListFragment.newInstance(StoreListType.All)).navigate(activity)
            }
        }
        checkout = Button(context).apply { setText(R.string.shoppingcart_checkout) }
        // A refusal's message shows until the next check out starts or a choice is made.
        checkout.setOnClickListener { result.text = ""; presenter.onCheckout() }
        // Shared by refusals, API errors, plain messages and the order code; each write replaces
        // the last.
        result = TextView(context).apply { setPadding(24, 24, 24, 24) }
        // The chosen shipping type's weight limits, as the shop gives them for the cart's area.
        areaWeight = TextView(context).apply {
            // Shown only once showShippingAreaWeight has run, and it stays shown after that.
            visibility = View.GONE
            setOnClickListener {
                // With no shipping type chosen, the type id passed is 0; with no area, the oversea
                // flag is false.
                cart?.let { openUrl(TorlaNixWSConfig.getShopShippingWeightProfileUrl(it.shopId, it.selectedCheckoutShippingTypeGroup?.shopShippingTypeId ?: 0, it.selectedShippingArea?.isOversea == true)) }
            }
        }
        areaTotal = TextView(context)
        // Scrolls: with many pay types the total and "Check out" fall below the screen.
        return ScrollView(context).apply { addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.shoppingcart_shipping_type_title) })
            addView(shippingGroup)
            addView(deliveryGroup)
            addView(storeList)
            addView(areaWeight)
            addView(TextView(context).apply { setText(R.string.shoppingcart_pay_type_title) })
            addView(payGroup)
            addView(promotionGroup)
            addView(summary)
            addView(areaTotal)
            addView(checkout)
            addView(result)
        }) }
    }

    override fun onResume() {
        super.onResume()
        // The cart's title, which checkout opens under, again after the pickup stores set theirs.
        setActionBarTitle(com.torlanix.R.string.actionbar_title_cart)
        // Runs after the title is set, each time the page returns, including coming back from the
        // store list.
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    /**
     * The listener is removed first because adding an already-checked button makes RadioGroup
     * report a check, which would call onPick during the rebuild. Each button gets a fresh
     * generated id so findViewById can find it, and indexOfChild turns the tap back into a list
     * index. Example: names ["A","B","C"] with selected 1 checks "B", and tapping "C" calls
     * onPick(2). A selected of -1 checks nothing.
     */
    private fun RadioGroup.fill(names: List<String>, selected: Int, onPick: (Int) -> Unit) {
        setOnCheckedChangeListener(null)
        removeAllViews()
        names.forEachIndexed { i, name -> addView(RadioButton(context).apply { id = View.generateViewId(); text = name; isChecked = i == selected }) }
        setOnCheckedChangeListener { group, id -> result.text = ""; onPick(group.indexOfChild(group.findViewById(id))) }
    }

    /**
     * Both pickup kinds share one label; an unknown type shows its raw text, and null shows
     * nothing.
     */
    private fun shippingTypeName(typeDef: String?): String = when (ShippingProfileDef.from(typeDef)) {
        ShippingProfileDef.Home -> getString(R.string.shoppingcart_shipping_home)
        ShippingProfileDef.RetailStorePickup, ShippingProfileDef.LocationPickup -> getString(R.string.shoppingcart_shipping_store_pickup)
        else -> typeDef.orEmpty()
    }

    /**
     * When no wrapper is flagged as selected, indexOfFirst gives -1 and no button is checked. The
     * presenter receives the tapped position.
     */
    override fun showShippingTypeList(mWrapperList: List<DisplayShippingTypeListWrapper>) =
        shippingGroup.fill(mWrapperList.map { shippingTypeName(it.shippingType.shippingProfileTypeDef) }, mWrapperList.indexOfFirst { it.isSelected }) {
            presenter.onPositionSelected(it)
        }

    override fun showPayTypeList(mWrapperList: List<DisplayPayTypeWrapper>) =
        payGroup.fill(mWrapperList.map { it.displayName }, mWrapperList.indexOfFirst { it.isSelected }) {
            // The tapped index is mapped back to the wrapper's payType, its API name, not its
            // shown name.
            presenter.onKeySelected(mWrapperList[it].payType)
        }

    /**
     * Any other temperature, null included, uses the normal fee title.
     */
    private fun temperatureTitle(typeDef: String?) = when (TemperatureTypeDef.from(typeDef)) {
        TemperatureTypeDef.Refrigerator -> R.string.shoppingcart_refrigerator_shipping_fee
        TemperatureTypeDef.Freezer -> R.string.shoppingcart_freezer_shipping_fee
        else -> R.string.shoppingcart_normal_shipping_fee
    }

    /** The chosen shipping type: store pickup offers the pickup stores. */
    override fun showShippingTypeName(typeName: String) {
        // Uses the same parse and the same two pickup kinds as shippingTypeName, so the button
        // shows for exactly the types labelled as store pickup.
        val pickup = ShippingProfileDef.from(typeName).let { it == ShippingProfileDef.RetailStorePickup || it == ShippingProfileDef.LocationPickup }
        storeList.visibility = if (pickup) View.VISIBLE else View.GONE
    }

    override fun setProgressVisible(isShow: Boolean) {
        // Disabling Check out while progress shows keeps it from being tapped again; hideLoading
        // and dismissProgress both enable it again.
        checkout.isEnabled = !isShow
    }

    /**
     * Called for each server answer. It rebuilds the delivery and promotion groups, so an earlier
     * pick that no longer applies does not stay checked.
     */
    override fun showShoppingCart(shoppingCartData: ShoppingCartData) {
        cart = shoppingCartData
        summary.setup(shoppingCartData)
        // A choice of delivery types only when the chosen shipping type has more than one, named by temperature and fee.
        val deliveryTypes = shoppingCartData.selectedCheckoutShippingTypeGroup?.deliveryTypeList.orEmpty().takeIf { it.size > 1 }.orEmpty()
        // A single delivery type becomes an empty list here, and the group is emptied. Each label
        // is the temperature's fee title followed by its formatted fee, and a tap passes the
        // deliveryTypeId, not the index.
        deliveryGroup.fill(deliveryTypes.map { "${getString(temperatureTitle(it.temperatureTypeDef))} ${ShippingFeeProcessor.formatShippingFee(requireContext(), summary.getShippingFee(it))}" },
            deliveryTypes.indexOfFirst { it.isSelected }) { presenter.onDeliveryTypeSelected(deliveryTypes[it].deliveryTypeId) }
        val promotions = shoppingCartData.designatePaymentPromotionList.orEmpty()
        // The checked promotion is the one whose id matches selectedDesignatePaymentPromotionId;
        // with no match, none is checked. A tap passes both its position and its id.
        promotionGroup.fill(promotions.map { it.title }, promotions.indexOfFirst { it.promotionId == shoppingCartData.selectedDesignatePaymentPromotionId }) {
            presenter.onPromotionSelected(it, promotions[it].promotionId)
        }
    }

    /** The order is placed ([displayMessage] is its code): the cart count follows and its pay page opens. */
    override fun showDisplayMessage(displayMessage: String) {
        result.text = getString(R.string.shoppingcart_checkout_done, displayMessage)
        // Refreshes the app's cart count, since placing the order changed it.
        ShoppingCartCountHelper.refreshCount(null)
        // The pay page replaces this one on the back stack, so Back from it returns to checkout.
        FragmentNavigator.create().replace().addToBackStack().setContainerId(R.id.shoppingcart_content_frame)
            .setFragment(TaiwanPayReadyFragment.newInstance(displayMessage)).navigate(activity)
    }

    override fun showCheckoutErrorDialog(returnCode: ReturnCode, statisticsTypeDef: String, checkoutClickTimes: Int, shippingClickTimes: Int) {
        // The refusal shows both in the result text and in a dialog.
        result.text = returnCode.Message
        DialogUtils.showMessageDialog(context, returnCode.Message.orEmpty(), null)
    }

    override fun showCheckoutErrorLog(returnCode: ReturnCode, statisticsTypeDef: String, checkoutClickTimes: Int, shippingClickTimes: Int) {
        // Logged at warning level, on one line, with the code, message, pay type and both click
        // counts.
        Log.w("Checkout", "${returnCode.ReturnCode} ${returnCode.Message} payType=$statisticsTypeDef checkout=$checkoutClickTimes shipping=$shippingClickTimes")
    }

    override fun showError(throwable: Throwable?, errorCode: String?) {
        Log.w("Checkout", errorCode.orEmpty(), throwable)
    }

    override fun showApiError(host: ErrorDisplayCodeUtil.Host?, apiCode: String?) {
        // The host only picks the letter: WebServer gives "W", and anything else, null included,
        // gives "A". A null apiCode leaves just "(A)".
        result.text = ShoppingCartErrorCodeUtil.getErrorMessage(host, apiCode)
    }

    override fun showMessage(message: String) {
        result.text = message
    }

    /**
     * Writes to the result text; no toast appears.
     */
    override fun showToast(message: String) = showMessage(message)

    override fun showAlert(message: String) = DialogUtils.showMessageDialog(context, message, null)

    override fun showConfirmDialog(message: String, clickListener: DialogInterface.OnClickListener) =
        DialogUtils.showMessageDialog(context, message, clickListener)

    override fun isAppInstalled(packageName: String, minSupportVersion: Int): Boolean = runCatching {
        // A missing package makes getPackageInfo throw, which becomes false. An installed version
        // of 120 against a minimum of 100 gives true.
        requireContext().packageManager.getPackageInfo(packageName, 0).longVersionCode >= minSupportVersion
    }.getOrDefault(false)

    /**
     * Does the same as dismissProgress: both re-enable Check out.
     */
    override fun hideLoading() = setProgressVisible(false)

    override fun dismissProgress() = setProgressVisible(false)

    /** Google Pay (TapPay's SDK) is asked whether it can pay; when it can, [cb] goes on with the order, else why not shows. */
    override fun showPaymentPreparation(typeDef: StatisticsTypeDef, cb: ThirdPartySDKPayment.OnReadyPreparePaymentCallBack) =
        TPDGooglePay(requireActivity()).isGooglePayAvailable { isReadyToPay, msg -> if (isReadyToPay) cb.onReady() else showAlert(msg.orEmpty()) }

    /** The payment app of [typeName] is missing: OK opens its store page. */
    override fun showThirdPartyPayment(typeName: String, packageName: String) =
        DialogUtils.showMessageDialog(context, getString(R.string.shoppingcart_payment_app_missing, typeName)) { _, _ ->
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))) }
        }

    /** Too heavy for the chosen shipping type: choose another one on this page, or go back to the cart. */
    override fun showOverweightDialog(action: OverweightDialogAction) = when (action) {
        // The button has no action, so the member stays on this page to pick another type.
        OverweightDialogAction.ChangeShippingType ->
            DialogUtils.showSingleButtonDialog(context, getString(R.string.shoppingcart_overweight_change), true, getString(R.string.shoppingcart_overweight_change_button), null)
        // Its button replaces this page with the check-sale-page, tagged with that fragment's
        // simple class name and not added to the back stack.
        OverweightDialogAction.BackToCart ->
            DialogUtils.showSingleButtonDialog(context, getString(R.string.shoppingcart_overweight_back), false, getString(R.string.shoppingcart_overweight_back_button)) { _, _ ->
                FragmentNavigator.create().replace().setFragment(ShoppingCartCheckSalePageFragment.newInstance(false))
                    .setTag(ShoppingCartCheckSalePageFragment::class.java.simpleName).setContainerId(R.id.shoppingcart_content_frame).navigate(activity)
            }
    }

    override fun showShippingAreaWeight(selectedShippingArea: String, totalWeight: BigDecimal) {
        // The weight loses trailing zeros and stays in plain notation: 2.500 shows as "2.5" and
        // 1E+1 as "10".
        areaWeight.text = getString(R.string.shoppingcart_area_weight, selectedShippingArea, totalWeight.stripTrailingZeros().toPlainString())
        areaWeight.visibility = View.VISIBLE
    }

    /**
     * The area's name from the last shown cart, or "" before any cart or area.
     */
    override fun getSelectedShippingArea(): String = cart?.selectedShippingArea?.name.orEmpty()

    override fun openUrl(url: String) = ActivityNavUtils.openWebView(activity, url)

    /** The total to pay for the cart shipped to the chosen area. */
    override fun showTotalPayment(selectedAreaName: String, totalPayment: BigDecimal) {
        // The amount is formatted by PriceFormatHelper and shown after the area's name.
        areaTotal.text = getString(R.string.shoppingcart_area_total, selectedAreaName, PriceFormatHelper.parse(totalPayment).format())
    }

    companion object {
        @JvmStatic
        fun newInstance() = ShoppingCartCheckoutAndDeliveryFragment()
    }
}
