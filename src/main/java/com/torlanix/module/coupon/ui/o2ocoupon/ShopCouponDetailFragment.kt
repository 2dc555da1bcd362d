/*
 * Shows one shop coupon's details and lets the user take it and then go to its offline-use screen,
 * acting as the passive view behind a ShopCouponDetailContract presenter. onAttach stores the host
 * activity, onCreate builds the presenter from the coupon id and a take-direct flag, onCreateView
 * binds the views, and onResume asks the presenter to load data. The presenter then calls back
 * into the View methods to fill the fields, toggle loading indicators and set up the bottom
 * button. The take-direct flag is set when a logged-out user taps take, and onSaveInstanceState
 * keeps it across recreation. Once a coupon is taken, the button opens the offline-use page, with
 * or without a confirm dialog depending on the shop's verification type.
 */
package com.torlanix.module.coupon.ui.o2ocoupon

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.menu.menuhelper.ProductMenuClickedListener
import com.torlanix.base.menu.menuhelper.ProductMenuHelper
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.OnDebouncedClickListener
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.base.views.dialog.ErrorDialogFragment
import com.torlanix.base.views.dialog.LoadingDialogFragment
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.data.model.ecoupon.v2.CouponVerificationType
import com.torlanix.data.model.php.PhpCouponElement
import com.torlanix.data.model.php.PhpCouponElement.UseRangeDisplayType
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.module.coupon.ui.use.offline.wrapper.LegacyCouponVerificationType
import com.torlanix.module.coupon.ui.utils.CouponDialogUtils
import com.torlanix.module.coupon.ui.view.ShopCouponDetailBottomButton
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.toCouponOfflineUse
import com.torlanix.share.ShareableV2
import com.torlanix.theme.AppCompatTintUtil
import com.torlanix.module.base.R as BaseR
import com.torlanix.module.coupon.R as CouponR

class ShopCouponDetailFragment : ActionBarFragment(), ShopCouponDetailContract.View {

    /**
     * Built in onCreate; every callback and lifecycle method after that relies on it being
     * initialized.
     */
    private lateinit var presenter: ShopCouponDetailContract.Presenter

    private lateinit var progressBar: ProgressBar

    private lateinit var couponImg: ImageView

    private lateinit var couponTitle: TextView

    private lateinit var couponVipBadge: TextView

    private lateinit var couponCount: TextView

    private lateinit var explainContent: TextView

    private lateinit var familyDesc: TextView

    private lateinit var collectRangeContent: TextView

    private lateinit var useRangeContent: TextView

    private lateinit var useShopContent: TextView

    private lateinit var commentView: View

    private lateinit var commentContent: TextView

    private lateinit var takeButton: ShopCouponDetailBottomButton

    /**
     * Created on first use and reused, so showLoading and hideLoading always act on the same
     * dialog instance.
     */
    private val loadingDialog: LoadingDialogFragment by lazy {
        LoadingDialogFragment()
    }

    /**
     * Assigned only in onAttach, and only when the context is a FragmentActivity; onCreate and
     * most view callbacks read it, so it must be set before they run.
     */
    private lateinit var attachedActivity: FragmentActivity

    /**
     * Title and image key fall back to an empty string when content is null; a page-load analytics
     * event is sent each time an item is bound.
     */
    override fun bindCouponItem(item: PhpCouponItem) {
        couponTitle.text = item.content?.title ?: ""
        ImageLoader.getInstance(attachedActivity)
            .displayImage(item.content?.uuid ?: "", couponImg)
        trackCouponDetailView(item)
    }

    override fun showCouponDetail(mCouponItem: PhpCouponItem) {
        // The count falls back to "0" when coupon or count_limit is null, and the formatted
        // resource string is parsed as HTML before display.
        couponCount.text =
            Html.fromHtml(
                getString(
                    R.string.coupon_total_count,
                    mCouponItem.coupon?.count_limit?.toString() ?: "0"
                )
            )
        explainContent.text = mCouponItem.coupon?.description ?: ""

        val start = presenter.formatDate(mCouponItem.start_date)
        val end = presenter.formatDate(mCouponItem.end_date)
        // Joins the two formatted dates with a dash, so presenter outputs "A" and "B" give "A -
        // B".
        collectRangeContent.text = String.format("%1\$s - %2\$s", start, end)
        useRangeContent.text = formatUseRange(mCouponItem.coupon)

        useShopContent.text = mCouponItem.coupon?.store ?: ""
        val comment = mCouponItem.coupon.remark
        // A null or empty remark hides the whole comment section; no branch here makes it visible
        // again.
        if (comment != null && comment != "") {
            commentContent.text = mCouponItem.coupon.remark
        } else {
            commentView.visibility = View.GONE
        }
    }

    override fun hideCouponCount() {
        couponCount.visibility = View.GONE
    }

    /**
     * The badge background is a rounded rectangle with a 2dp corner radius and a 32x19dp size,
     * converted to pixels for the current display density, then tinted with the theme color and
     * given the theme text color.
     */
    override fun showVipBadge() {
        couponVipBadge.visibility = View.VISIBLE
        couponVipBadge.setText(R.string.coupon_vip_badge_text)
        val vipBadgeBg = GradientDrawable()
        val px = UnitConverter.dpToPx(2.0f, attachedActivity.resources.displayMetrics)
        vipBadgeBg.cornerRadius = px.toFloat()
        val badgeWidth = UnitConverter.dpToPx(32.0f, attachedActivity.resources.displayMetrics)
        val badgeHeight = UnitConverter.dpToPx(19.0f, attachedActivity.resources.displayMetrics)
        vipBadgeBg.setSize(badgeWidth, badgeHeight)
        couponVipBadge.background = vipBadgeBg
        AppCompatTintUtil.setBackgroundTint(
            couponVipBadge,
            CmsColor.getInstance().getThemeColor(), CmsColor.getInstance().getThemeColor()
        )
        AppCompatTintUtil.setTextColor(couponVipBadge, CmsColor.getInstance().getThemeTextColor())
    }

    override fun showTakeButtonLoading() {
        takeButton.showLoading()
    }

    override fun disableTakeButton() {
        takeButton.disable()
    }

    override fun hideTakeButtonLoading() {
        takeButton.hideLoading()
    }

    /**
     * App verification asks for confirmation before opening the offline-use page, while POSScan
     * opens it directly; any other value leaves the button as it was.
     */
    override fun setupTakeButtonAction(item: PhpCouponItem) {
        val type = LegacyCouponVerificationType.from(item.shop.verificationTypeDef)
        when (type) {
            LegacyCouponVerificationType.App -> takeButton.setupUseButton(item) { showTakeConfirmDialog(item) }

            LegacyCouponVerificationType.POSScan -> takeButton.setupUseButton(item) { openOfflineUsePage(item) }
        }
    }

    override fun showFamilyDesc() {
        familyDesc.visibility = View.VISIBLE
    }

    override fun setupTakeButtonClick() {
        // The listener is built with a 1000 ms window. When logged in, the presenter's current
        // item is taken, and nothing happens if it has not loaded yet. When logged out,
        // take-direct is set before routing to login, so the intent to take survives the trip.
        takeButton.setTakeClickListener(object : OnDebouncedClickListener(1000L) {
            override fun onDebouncedClick(v: View) {
                if (presenter.isLogin()) {
                    val item = presenter.getCouponItem()
                    if (item != null) {
                        presenter.takeCoupon(item)
                    }
                } else {
                    presenter.setTakeDirect(true)
                    NyRouteDestinations.toLoginMainActivity().navigate(activity)
                }
            }
        })
    }

    /**
     * Confirming the dialog calls onBackPressed on the host, which leaves this screen.
     */
    override fun showTakenOverError() {
        ErrorDialogFragment.ErrorDialogFragmentBuilder(attachedActivity)
            .setTitle(R.string.coupon_taked_over_dialog_title)
            .setPositiveButtonListener { _, _ ->
                attachedActivity.onBackPressed()
            }
            .show()
    }

    override fun showLoading() {
        // Shown through the parent fragment manager with an empty tag.
        loadingDialog.show(parentFragmentManager, "")
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    override fun showErrorMessage(msg: String) {
        DialogUtils.showMessageDialog(context, msg, null)
    }

    override fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The action bar title is set here rather than in onCreate.
        setActionBarTitle(R.string.coupon_detail_title)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            this.attachedActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A missing arguments bundle yields coupon id 0.
        val couponId = arguments?.getLong(COUPON_ID) ?: 0L
        presenter = ShopCouponDetailPresenter(this, ShopCouponDetailRepoImp(attachedActivity), couponId)
        // Saved state takes priority over arguments. For example, if the arguments said true but
        // the presenter's flag became false before a rotation, the saved false wins, because
        // onSaveInstanceState writes the presenter's current value under the same key.
        presenter.setTakeDirect((savedInstanceState ?: arguments)?.getBoolean(TAKE_COUPON) ?: false)
    }

    /**
     * The button is rebound first so the taken item's verification type decides its action, then
     * the detail fields are refreshed and a success toast is shown.
     */
    override fun onCouponTaken(item: PhpCouponItem) {
        setupTakeButtonAction(item)
        showCouponDetail(item)
        ContextUtils.showToast(attachedActivity, getString(R.string.coupon_receive_success))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Share does nothing until the presenter holds an item. Otherwise it logs a labelled event
        // and a content-select event keyed by the content id, then builds the share text and link
        // from the shop title, coupon name and content id, and hands them to the presenter.
        ProductMenuHelper(attachedActivity, menu, object : ProductMenuClickedListener() {
            override fun onShareClicked() {
                val item = presenter.getCouponItem()
                if (item != null) {
                    AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(
                        getString(BaseR.string.ga_category_share_coupon),
                        getString(BaseR.string.ga_action_share),
                        item.content.id.toString()
                    )
                    AnalyticsManager.getInstance().trackContentSelect(
                        resources.getString(BaseR.string.fa_share_button),
                        null,
                        null,
                        resources.getString(BaseR.string.fa_coupon_detail),
                        item.content.id.toString(),
                        null
                    )
                    val couponShareType = ShareableV2.CouponShareable(
                        context,
                        item.shop.title, item.coupon.name, item.content.id
                    )
                    presenter.shareCoupon(
                        attachedActivity,
                        couponShareType.createDescription(),
                        couponShareType.createLink(),
                        item.content.id
                    )
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each detail section is an included layout that reuses the same title and content ids, so
        // every lookup below is scoped to its own include container to get the right pair.
        val view =
            inflater.inflate(CouponR.layout.shop_coupon_detail_fragment, container, false)

        progressBar = view.findViewById(CouponR.id.coupon_progressbar)
        couponImg = view.findViewById(CouponR.id.id_img_coupon_pic)
        couponTitle = view.findViewById(CouponR.id.id_tv_coupon_detail_titlebar)
        couponVipBadge = view.findViewById(CouponR.id.id_tv_coupon_vip)
        couponCount = view.findViewById(CouponR.id.id_tv_coupon_count)
        val explainItem = view.findViewById<View>(CouponR.id.id_inc_coupon_detail_item_explain)
        val explainTitle =
            explainItem.findViewById<TextView>(CouponR.id.id_tv_coupon_item_description_title)
        explainContent =
            explainItem.findViewById(CouponR.id.id_tv_coupon_item_description_content)
        familyDesc =
            explainItem.findViewById(CouponR.id.id_tv_coupon_item_description_family)
        val collectItem =
            view.findViewById<View>(CouponR.id.id_inc_coupon_detail_item_collect)
        val collectTitle =
            collectItem.findViewById<TextView>(CouponR.id.id_tv_coupon_item_description_title)
        collectRangeContent =
            collectItem.findViewById(CouponR.id.id_tv_coupon_item_description_content)
        val expireItem =
            view.findViewById<View>(CouponR.id.id_inc_coupon_detail_item_expire)
        val expireTitle =
            expireItem.findViewById<TextView>(CouponR.id.id_tv_coupon_item_description_title)
        useRangeContent =
            expireItem.findViewById(CouponR.id.id_tv_coupon_item_description_content)
        val storeItem =
            view.findViewById<View>(CouponR.id.id_inc_coupon_detail_item_branch_store)
        val branchTitle =
            storeItem.findViewById<TextView>(CouponR.id.id_tv_coupon_item_description_title)
        useShopContent =
            storeItem.findViewById(CouponR.id.id_tv_coupon_item_description_content)
        commentView =
            view.findViewById(CouponR.id.id_inc_coupon_detail_item_comment)
        val commentTitle =
            commentView.findViewById<TextView>(CouponR.id.id_tv_coupon_item_description_title)
        commentContent =
            commentView.findViewById(CouponR.id.id_tv_coupon_item_description_content)
        val warnItem =
            view.findViewById<View>(CouponR.id.id_inc_coupon_detail_item_attention)
        val warnTitle = warnItem.findViewById<TextView>(CouponR.id.id_tv_coupon_item_description_title)
        val warnContent = warnItem.findViewById<TextView>(CouponR.id.id_tv_coupon_item_description_content)
        // Section titles and the static warning text are filled once here; the dynamic contents
        // come later from showCouponDetail.
        takeButton = view.findViewById(CouponR.id.coupon_detail_status_btn)
        explainTitle.text = getString(R.string.coupon_explain)
        collectTitle.text = getString(CouponR.string.detail_item_title_take_period)
        expireTitle.text = getString(CouponR.string.detail_item_title_use_period)
        branchTitle.text = getString(R.string.coupon_branch_store)
        commentTitle.text = getString(R.string.coupon_comment)
        warnTitle.text = getString(R.string.coupon_warning)
        warnContent.text = getString(R.string.coupon_warning_content)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is cleared when the view goes away, while the presenter object itself
        // stays for the fragment's lifetime.
        presenter.clear()
    }

    override fun onResume() {
        super.onResume()
        // Data is reloaded on every resume, including on return from login or the offline-use
        // screen.
        presenter.loadData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the presenter's current take-direct value, which onCreate reads back first on
        // recreation.
        outState.putBoolean(TAKE_COUPON, presenter.isTakeDirect())
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        val screenName = getString(BaseR.string.ga_screen_name_coupon_detail)
        // The screen name is tracked on each start, so returning to the screen counts again.
        trackScreenName(screenName)
    }

    private fun trackCouponDetailView(mCouponItem: PhpCouponItem) {
        // The page-load event carries the coupon title, or an empty string when content is null,
        // and the user account id as text.
        AnalyticsManager.getInstance()
            .trackPageLoad(
                getString(BaseR.string.fa_coupon_detail),
                mCouponItem.content?.title ?: "",
                presenter.getUserAccountId().toString()
            )
    }

    private fun formatUseRange(item: PhpCouponElement): String {
        // The text is chosen by the element's display type. For example, with useAfterDayIncluded
        // 3 and use_duration 7, the not-now branch passes "3" and "7" into the resource's two
        // placeholders, and the now branch passes only "7". Any other type gives an empty string.
        return when (item.useRangeDisplayType) {
            UseRangeDisplayType.ByDurationDateNotNow -> getString(CouponR.string.coupon_detail_usingtime_not_now)
                .format(
                    item.useAfterDayIncluded.toString(),
                    item.use_duration.toString()
                )

            UseRangeDisplayType.ByDurationDateNow -> getString(CouponR.string.coupon_detail_usingtime_now)
                .format(item.use_duration.toString())

            UseRangeDisplayType.ByCouponStartEndDate -> {
                val startDate = presenter.formatDate(item.use_start_date)
                val endDate = presenter.formatDate(item.use_end_date)
                // This return exits the function directly with the same "start - end" shape used
                // for the collect period.
                return String.format("%s - %s", startDate, endDate)
            }

            else -> ""
        }
    }

    private fun showTakeConfirmDialog(item: PhpCouponItem) {
        // If the fragment is no longer attached, context is null and no dialog is shown.
        val c = context
        if (c != null) {
            CouponDialogUtils().showConfirmDialog(
                c,
                getString(R.string.coupon_detail_dialog_confirm_use_msg),
                null
            ) { openOfflineUsePage(item) }
        }
    }

    private fun openOfflineUsePage(item: PhpCouponItem) {
        // The offline-use arguments combine the account id, the user coupon id (0 when null), the
        // Store coupon type and the verification type mapped from the shop's definition, together
        // with display data built from the same item.
        NyRouteDestinations.toCouponOfflineUse(
            CouponOfflineUseActivityArgs(
                CouponOfflineUseActivityInfo(
                    presenter.getUserAccountId(),
                    item.coupon.user_coupon_id ?: 0L,
                    CouponType.Store,
                    null,
                    CouponVerificationType.from(item.shop.verificationTypeDef),
                    false
                ),
                CouponOfflineUseDisplayData.fromShopCoupon(requireContext(), item),
            )
        ).navigate(context)
    }

    companion object {
        /**
         * Bundle keys shared by newInstance, onCreate and onSaveInstanceState; TAKE_COUPON serves
         * both as an argument and as a saved-state key.
         */
        private const val COUPON_ID = "com.torlanix.coupon.couponId"
        private const val TAKE_COUPON = "com.torlanix.coupon.istakedirect"

        /**
         * Builds the fragment with its coupon id and initial take-direct flag in the arguments
         * bundle, which onCreate reads.
         */
        fun newInstance(couponId: Long, isTakeDirect: Boolean): ShopCouponDetailFragment {
            val couponDetailFragment = ShopCouponDetailFragment()
            val bundle = Bundle()
            bundle.putLong(COUPON_ID, couponId)
            bundle.putBoolean(TAKE_COUPON, isTakeDirect)
            couponDetailFragment.arguments = bundle
            return couponDetailFragment
        }
    }
}
