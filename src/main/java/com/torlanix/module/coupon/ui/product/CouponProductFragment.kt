/*
 * Shows one coupon above a two-column grid of products, with a bottom action button whose label
 * and state follow the coupon's status. The fragment is the view side of CouponProductPresenter:
 * lifecycle callbacks read the arguments, inject the presenter and adapter, and call loadData on
 * each resume, and the presenter calls back into the show and hide methods. Rows live in the
 * wrappers list (coupon, category, limitation, empty and product rows), which is changed here and
 * then reported to CouponProductAdapter. Product data is also cached in
 * DefaultProductCardDataSource, and ProductCardViewModel is refreshed after each change. The from
 * argument picks the gift-detail and shopping-cart variants, and category choice, paging and the
 * login detour all lead back to presenter calls.
 */
package com.torlanix.module.coupon.ui.product

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.menu.NyMenuItem
import com.torlanix.base.menu.MenuEnum
import com.torlanix.base.menu.MenuItemUtils
import com.torlanix.base.menu.shareview.ShareActionProvider
import com.torlanix.base.router.args.O2OLocationListFragmentArgs
import com.torlanix.base.router.args.toContentRedirect
import com.torlanix.base.router.args.toProductPage
import com.torlanix.base.utils.datetimeformatter.DateTimeFormatter
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.base.views.dialog.LoadingDialogFragment
import com.torlanix.category.productcardcomponent.fromShopCategorySalePage
import com.torlanix.categorytree.CategoryTreeBottomSheetDialogFragment
import com.torlanix.categorytree.CategoryTreeBottomSheetViewModel
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.data.model.category.Category
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.floatingtoolbox.viewmodel.FloatingToolboxViewModel
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.dagger.ComponentProvider
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.module.coupon.service.CollectCouponException
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.module.coupon.ui.use.offline.wrapper.LegacyCouponVerificationType
import com.torlanix.module.coupon.ui.utils.CouponDialogUtils
import com.torlanix.module.coupon.uiv2.main.data.CouponParserUtils
import com.torlanix.nineyirouter.RoutingCallback
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.routeargs.argsgen.O2OLocationListFragmentEntryObj
import com.torlanix.routeargs.argsgen.toCouponOfflineUse
import com.torlanix.share.ShareableV2
import com.torlanix.ui.ECouponDetailMode
import com.torlanix.ui.GiftCouponDetailMode
import com.torlanix.ui.ShippingFeeECouponDetailMode

import java.math.BigDecimal

import javax.inject.Inject

class CouponProductFragment : RetrofitActionBarFragment(),
        CouponProductContract.View,
        NewLoadMoreScrollListener.Loadable,
        OnScrollToTopListener {

    companion object {

        /**
         * Stores the four values under the same bundle keys that readArguments reads back. A key
         * renamed in only one place silently gives the defaults instead (0, "arg_from_other",
         * false).
         */
        fun newInstance(
                couponId: Long,
                slaveId: Long,
                from: String?,
                isForceForCouponUseWhenNoSlaveId: Boolean
        ): CouponProductFragment {
            val fragment = CouponProductFragment()
            val bundle = Bundle()
            bundle.putLong("slave_id", slaveId)
            bundle.putLong("coupon_id", couponId)
            bundle.putString("from", from)
            bundle.putBoolean("is_force_for_use_coupon", isForceForCouponUseWhenNoSlaveId)
            fragment.arguments = bundle
            return fragment
        }
    }

    @Inject
    lateinit var presenter: CouponProductPresenter

    @Inject
    internal lateinit var adapter: CouponProductAdapter

    @Inject
    lateinit var couponManager: CouponManager

    /**
     * Set only when the user confirms the login dialog. onResume consumes it once to call
     * loadData(true) after the user returns logged in.
     */
    private var isLoginDialogConfirmed: Boolean = false

    /**
     * Set by hideCategory and cleared by showCategoryDetail. While it is true, showCount leaves
     * the category row untouched.
     */
    private var isCategoryHidden: Boolean = false

    private var slaveId: Long = 0

    private var couponId: Long = 0

    private var isForceForUseCoupon: Boolean = false

    /**
     * Assigned in onCreateView, and every lazy view below looks itself up here the first time it
     * is read.
     */
    private var rootView: View? = null

    /**
     * The cast turns a null lookup into an exception, so this view and the other lazy views must
     * not be read before onCreateView assigns rootView. Once read, each one keeps the first view
     * it found.
     */
    private val actionLoading: ImageView by lazy {
        rootView?.findViewById<ImageView>(R.id.coupon_product_btn_use_coupon_action_loading) as ImageView
    }

    private val floatingToolbox: FloatingToolbox by lazy {
        rootView?.findViewById<FloatingToolbox>(R.id.coupon_product_floating_toolbox) as FloatingToolbox
    }

    private val couponActionButton: TextView by lazy {
        rootView?.findViewById<TextView>(R.id.coupon_product_btn_use_coupon_action) as TextView
    }

    private val couponActionLayout: FrameLayout by lazy {
        rootView?.findViewById<FrameLayout>(R.id.coupon_product_btn_use_coupon) as FrameLayout
    }

    private val errorLayout: ConstraintLayout by lazy {
        rootView?.findViewById<ConstraintLayout>(R.id.coupon_product_error) as ConstraintLayout
    }

    private val recyclerView: RecyclerView by lazy {
        rootView?.findViewById<RecyclerView>(R.id.recycler_view) as RecyclerView
    }

    private val emptyView: ImageView by lazy {
        rootView?.findViewById<ImageView>(R.id.empty_view) as ImageView
    }

    private val progressBar: ProgressBar by lazy {
        rootView?.findViewById<ProgressBar>(R.id.progress) as ProgressBar
    }

    private val goHomeButton: TextView by lazy {
        rootView?.findViewById<TextView>(R.id.btn_go_home) as TextView
    }

    private val reloadButton: TextView by lazy {
        rootView?.findViewById<TextView>(R.id.btn_reload) as TextView
    }

    private val loadingDialog: LoadingDialogFragment by lazy {
        LoadingDialogFragment()
    }

    private var shareMenuItem: NyMenuItem? = null

    /**
     * Passes this fragment as the Loadable, so scrolling the list calls loadMore. showCouponUpdate
     * resets it when the list starts over.
     */
    private val loadMoreScrollListener: NewLoadMoreScrollListener = NewLoadMoreScrollListener(this, null)

    private val categoryTreeViewModel: CategoryTreeBottomSheetViewModel by activityViewModels()

    private val productCardDataSource: DefaultProductCardDataSource = DefaultProductCardDataSource()

    /**
     * Backs both the adapter's rows and the grid's span lookup. Every insert or removal here is
     * followed by an adapter notification so that positions stay in step.
     */
    val wrappers: ArrayList<CouponProductWrapper<*>> = arrayListOf()

    /**
     * Holds the product rows of the current result set, kept apart so that a fresh load can remove
     * exactly the previous product rows from wrappers.
     */
    private var productWrappers = arrayListOf<CouponProductProductWrapper>()

    /**
     * Stays null until the first showCollectSuccess. Until then, page-load analytics log nothing
     * and a share tap only records its event.
     */
    private var currentCoupon: Coupon? = null

    /**
     * Holds the last category picked in the bottom sheet or sent by showCategoryDetail. loadMore
     * and showCount read it, and loadMore uses category id 0 while it is null.
     */
    private var selectedCategory: CategoryTreeItem? = null

    private lateinit var loginDialog: AlertDialog

    private lateinit var bottomButtonLoadingAnimator: ObjectAnimator

    /**
     * Used when no argument is given, and compared against fixed strings in isFromGiftDetail,
     * isFromShoppingCartEcoupon and showPointExchange.
     */
    private var from: String = "arg_from_other"

    lateinit var floatingToolboxViewModel: FloatingToolboxViewModel

    lateinit var productCardViewModel: ProductCardViewModel

    /**
     * Runs after onCreateView, so the lazy floatingToolbox and recyclerView lookups find their
     * views here. The scroll detector watches the list for the toolbox, and the toolbox's
     * scroll-to-top request comes back through onScrollToTop.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        NyBottomNavigationViewUtils.updateVisibility(activity, isFromShoppingCartEcoupon)

        ScrollDetector(floatingToolbox)
                .attachScrollableView(recyclerView)
        floatingToolbox.setOnScrollToTopListener(this)

        /*
        Hide FloatingToolbox when from shopping cart ecoupon detail
         */
        if (isFromShoppingCartEcoupon) {
            floatingToolbox.visibility = View.GONE
        }
    }

    /**
     * Builds the product card view model before onCreateView runs, because the restricted-product
     * observer there calls productCardViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The data source is configured before the factory receives it, so the view model starts
        // from a configured source.
        productCardDataSource.setConfig(
                ProductCardConfig(requireContext()).build()
        )
        val factory = ProductCardViewModelFactory(requireContext(), productCardDataSource)

        productCardViewModel = ViewModelProvider(this, factory)
                .get(ProductCardViewModel::class.java)

        // This view model comes from the default factory and is scoped to this fragment. It is
        // bound to the toolbox in onViewCreated and refreshed on every resume.
        floatingToolboxViewModel = ViewModelProvider(this)
                .get(FloatingToolboxViewModel::class.java)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        /** coupon can't share when gift detail */
        if (!isFromGiftDetail()) {
            setupShareMenu(menu)
        }
    }

    /**
     * The order matters. Arguments are read before injection because the component builder takes
     * couponId, slaveId, from and the force flag. The presenter and adapter exist only after
     * inject, and each later step uses them or the inflated rootView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.coupon_product_view, container, false)
        RestrictedProduct.getRestrictedChangedLiveData().observe(viewLifecycleOwner) { // 執行刷新，通知 list 改變
            productCardViewModel.refresh()
        }
        readArguments()
        injectDependencies()
        presenter.attachView(this)
        createAnimator()
        setupRecyclerView()
        createLoginDialog()
        setupButtons()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    /**
     * Runs on first display and on every return, so data is reloaded each time. Example: a
     * logged-out user taps collect, confirms the dialog, logs in and comes back. Both checks now
     * pass, so loadData(true) runs once and the flag resets, and later resumes use
     * loadData(false).
     */
    override fun onResume() {
        super.onResume()
        // On the first resume currentCoupon is still null, so nothing is logged here;
        // showCollectSuccess logs that first view instead.
        logCouponAnalytics()
        floatingToolboxViewModel.refresh()
        if (LoginStatusHelper.isLoggedIn() && isLoginDialogConfirmed) {
            isLoginDialogConfirmed = false
            presenter.loadData(true)
        } else {
            presenter.loadData(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /* Setup floating toolbox on view created */
        floatingToolbox.bindViewModel(
                floatingToolboxViewModel,
                viewLifecycleOwner
        )
    }

    /**
     * The span lookup reads wrappers by position, so it relies on wrappers matching the adapter's
     * rows exactly. Position 0 is the coupon row, or the category row when the screen was opened
     * from gift detail.
     */
    private fun setupRecyclerView() {
        adapter.setItemClickListener(createItemClickListener())
        recyclerView.addItemDecoration(CouponProductItemDecoration())
        recyclerView.addOnScrollListener(loadMoreScrollListener)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(context, 2).also { layoutManager ->
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // items of type 2 take one column, all others the full width
                    return if (wrappers[position].itemViewType == 2) 1 else 2
                }
            }
        }
        // The category row starts as a placeholder, and showCategoryDetail and showCount later
        // replace it through the adapter.
        if (!isFromGiftDetail()) {
            wrappers.add(CouponProductCouponWrapper())
        }
        wrappers.add(
                CouponProductCategoryWrapper(
                        CategoryTreeItem(0, "", 0, emptyList())
                )
        )
        adapter.setDataList(wrappers)
    }

    /**
     * Builds the coupon-product component from this screen's arguments and disposable helper, then
     * injects presenter, adapter and couponManager. readArguments must run first, or the component
     * gets zero ids and the default values.
     */
    private fun injectDependencies() {
        ComponentProvider.getComponent()
                .couponProductComponentBuilder()
                .compositeDisposableHelper(mCompositeDisposableHelper)
                .couponId(couponId)
                .slaveId(slaveId)
                .from(from)
                .isForceForUseCoupon(isForceForUseCoupon)
                .view(this)
                .fragment(this)
                .build()
                .inject(this)

    }

    /**
     * Missing keys give 0 for the ids and false for the flag. getString returns the default both
     * for a missing key and for a stored null, so newInstance with from = null still yields
     * "arg_from_other".
     */
    private fun readArguments() {
        arguments?.let { bundle ->
            slaveId = bundle.getLong("slave_id")
            couponId = bundle.getLong("coupon_id")
            from = bundle.getString("from", "arg_from_other")
            isForceForUseCoupon = bundle.getBoolean("is_force_for_use_coupon", false)
        }
    }

    /**
     * Confirming sets isLoginDialogConfirmed before leaving for the login screen, so the next
     * onResume reloads with loadData(true). showCouponDetail shows this dialog only for a COLLECT
     * tap while the user is logged out.
     */
    private fun createLoginDialog() {
        context?.let { context ->
            loginDialog = AlertDialog.Builder(context)
                    .setTitle(R.string.coupon_take_login_dialog_message)
                    .setPositiveButton(com.torlanix.R.string.ok) { _, _ ->
                        isLoginDialogConfirmed = true
                        NyRouteDestinations.toLoginMainActivity().navigate(activity)
                    }.create()
        }
    }

    /**
     * With a single target value, the rotation runs from the view's angle at start (0 the first
     * time) to 720 degrees, which is two turns per 600 ms cycle. It restarts without end and slows
     * toward the end of each cycle. showRetry starts it, and showCouponDetail and hideRefreshing
     * cancel it.
     */
    private fun createAnimator() {
        val rotate = ObjectAnimator.ofFloat(actionLoading, View.ROTATION, 720f)
        rotate.repeatMode = ObjectAnimator.RESTART
        rotate.repeatCount = ObjectAnimator.INFINITE
        rotate.duration = 600L
        rotate.interpolator = DecelerateInterpolator(1.3f)
        bottomButtonLoadingAnimator = rotate
    }

    /**
     * Reload asks the presenter for loadData(false), and go-home leaves for the home route.
     */
    private fun setupButtons() {
        CmsColor.getInstance().setButtonColor(reloadButton)
        reloadButton.setOnClickListener { presenter.loadData(false) }
        CmsColor.getInstance().applySecondaryButtonStyle(goHomeButton)
        goHomeButton.setOnClickListener { SchemeRouter.routeToHome(context) }
    }

    /**
     * Opening from gift detail drops the coupon row in setupRecyclerView and the share menu in
     * onCreateOptionsMenu.
     */
    private fun isFromGiftDetail(): Boolean {
        return from == "arg_from_gift_detail"
    }

    private val isFromShoppingCartEcoupon: Boolean
        get() = "arg_from_shopping_cart_ecoupon" == from

    /**
     * Gives the bottom button's label for each status. Both point statuses show the cost, so
     * pointCost 50 fills the exchange text with "50". The when covers every status plus null, so a
     * new status will not compile until it is placed here and in getCouponAction.
     */
    private fun statusText(coupon: Coupon): String {
        return when (coupon.status) {
            Coupon.Status.AVAILABLE -> getString(R.string.detail_action_collect)
            Coupon.Status.CAN_POINT_EXCHANGE,
            Coupon.Status.POINT_NOT_ENOUGH -> getString(R.string.coupon_point_exchange_list_point_exchange, coupon.pointCost.toString())
            Coupon.Status.USED -> getString(R.string.detail_action_used)
            Coupon.Status.BEFORE_COLLECT_TIME,
            Coupon.Status.BEFORE_USE_TIME -> getString(R.string.coupon_detail_no_action_reason_before_time)
            Coupon.Status.AFTER_USE_TIME -> getString(R.string.coupon_detail_no_action_reason_collected_after_time)
            Coupon.Status.AFTER_COLLECT_TIME -> getString(R.string.coupon_detail_no_action_reason_after_time)
            Coupon.Status.EXCHANGED,
            Coupon.Status.COLLECTED,
            Coupon.Status.NO_MORE_COUPONS -> getString(R.string.coupon_list_item_status_out_of_stock)
            Coupon.Status.COUPON_CANNOT_GET_POINT_INFO,
            Coupon.Status.UNQUALIFIED,
            Coupon.Status.FIRST_DOWNLOAD_NOT_QUALIFIED,
            Coupon.Status.FIRST_DOWNLOAD_DEVICE_COLLECTED,
            Coupon.Status.PRE_LOAD,
            Coupon.Status.UNKNOWN,
            null -> getString(R.string.coupon_list_item_status_invalidate)
        }
    }

    /**
     * COLLECT is returned only for an AVAILABLE or CAN_POINT_EXCHANGE coupon that is collectable.
     * The same statuses with isCollectable false give NO_SHOW, as do collected and exchanged
     * coupons. Every other status, including POINT_NOT_ENOUGH and null, gives NON_COLLECT.
     */
    private fun getCouponAction(coupon: Coupon): CouponProductContract.Action {
        return when (coupon.status) {
            Coupon.Status.AVAILABLE,
            Coupon.Status.CAN_POINT_EXCHANGE -> {
                if (!coupon.isCollectable) CouponProductContract.Action.NO_SHOW else CouponProductContract.Action.COLLECT
            }
            Coupon.Status.COLLECTED,
            Coupon.Status.EXCHANGED -> CouponProductContract.Action.NO_SHOW
            Coupon.Status.USED,
            Coupon.Status.BEFORE_COLLECT_TIME,
            Coupon.Status.AFTER_COLLECT_TIME,
            Coupon.Status.BEFORE_USE_TIME,
            Coupon.Status.AFTER_USE_TIME,
            Coupon.Status.UNQUALIFIED,
            Coupon.Status.NO_MORE_COUPONS,
            Coupon.Status.FIRST_DOWNLOAD_NOT_QUALIFIED,
            Coupon.Status.FIRST_DOWNLOAD_DEVICE_COLLECTED,
            Coupon.Status.PRE_LOAD,
            Coupon.Status.UNKNOWN,
            Coupon.Status.POINT_NOT_ENOUGH,
            Coupon.Status.COUPON_CANNOT_GET_POINT_INFO,
            null -> CouponProductContract.Action.NON_COLLECT
        }
    }

    /**
     * Removes only the first category row and notifies the adapter by its index; if no category
     * row exists the list is left as it is. The flag is set first so that showCount does not write
     * into a row that is gone.
     */
    override fun hideCategory() {
        isCategoryHidden = true
        val index = wrappers.indexOfFirst { it is CouponProductCategoryWrapper }
        if (index != -1) {
            wrappers.removeAt(index)
            adapter.notifyItemRemoved(index)
        }
    }

    /**
     * Writes the new count into a copy of the selected category and hands it to the adapter.
     * Nothing changes if no category is selected yet or if the category row is hidden.
     */
    override fun showCount(count: Int) {
        if (!isCategoryHidden) {
            selectedCategory?.let { selectedCategory ->
                selectedCategory.copy(count = count)?.also { category ->
                    adapter.replaceFirstCategoryItem(category)
                }
            }
        }
    }

    /**
     * The dialog's click callback reloads the data with loadData(false).
     */
    override fun showMessage(msg: String) {
        couponManager
                .createMessageDialog(context, msg) { _, _ -> presenter.loadData(false) }
                .show()
    }

    /**
     * Sets the bottom button's look from the action, then always sets its label and stops the
     * spinner. NO_SHOW hides the whole action layout through showRefreshing.
     */
    override fun showCouponDetail(coupon: Coupon) {
        val context = requireContext()
        val action = getCouponAction(coupon)
        when (action) {
            CouponProductContract.Action.COLLECT -> {
                CmsColor.getInstance().setButtonColor(couponActionButton)
                couponActionButton.isEnabled = true
                couponActionLayout.visibility = View.VISIBLE
            }
            CouponProductContract.Action.NON_COLLECT -> {
                couponActionButton.isEnabled = false
                couponActionButton.background = ContextCompat.getDrawable(context, R.drawable.btn_coupon_detail_action_none)
                couponActionButton.setTextColor(context.getColor(com.torlanix.module.base.R.color.cms_color_white))
                couponActionLayout.visibility = View.VISIBLE
            }
            CouponProductContract.Action.NO_SHOW -> {
                showRefreshing()
            }
        }
        couponActionButton.text = statusText(coupon)
        actionLoading.visibility = View.GONE
        bottomButtonLoadingAnimator.cancel()
        // The listener keeps this call's action. Example: a logged-out user on a collectable
        // AVAILABLE coupon gets COLLECT, so a tap opens loginDialog instead of reaching the
        // presenter. A logged-in tap, or a tap under any other action, goes straight to
        // onCouponActionClick.
        couponActionButton.setOnClickListener {
            val isLogin = LoginStatusHelper.isLoggedIn()
            if (isLogin || action != CouponProductContract.Action.COLLECT) {
                presenter.onCouponActionClick(coupon)
            } else {
                loginDialog.show()
            }
        }
    }

    override fun showEmptyState() {
        emptyView.visibility = View.VISIBLE
    }

    /**
     * The first call stores the coupon and logs the page view that onResume could not log while
     * currentCoupon was null; later calls only replace the coupon. The card mode and screen name
     * then follow the coupon kind, with shipping checked before gift and every other coupon
     * treated as a regular e-coupon.
     */
    override fun showCollectSuccess(coupon: Coupon) {
        if (currentCoupon == null) {
            currentCoupon = coupon
            logCouponAnalytics()
        } else {
            currentCoupon = coupon
        }
        when {
            coupon.isShippingType -> {
                productCardDataSource.setScreenName(
                        getString(com.torlanix.module.base.R.string.fa_shipping_coupon_detail)
                )
                productCardDataSource.setCardMode(
                        ShippingFeeECouponDetailMode()
                )
            }
            coupon.isGiftType -> {
                productCardDataSource.setScreenName(
                        getString(com.torlanix.module.base.R.string.fa_gift_coupon_detail)
                )
                productCardDataSource.setCardMode(
                        GiftCouponDetailMode()
                )
            }
            else -> {
                productCardDataSource.setScreenName(
                        getString(com.torlanix.module.base.R.string.fa_e_coupon_detail)
                )
                productCardDataSource.setCardMode(
                        ECouponDetailMode()
                )
            }
        }
        // From gift detail no coupon row is added in setupRecyclerView, so none is replaced there.
        if (!isFromGiftDetail()) {
            adapter.replaceFirstCouponItem(coupon)
        }
        when {
            coupon.isShippingType ->
                setActionBarTitle(R.string.coupon_product_shipping_coupon_title)

            coupon.isDiscountType ->
                setActionBarTitle(R.string.coupon_product_title)

            coupon.isGiftType ->
                setActionBarTitle(R.string.coupon_product_gift_coupon_title)
        }
    }

    override fun showRefreshing() {
        couponActionLayout.visibility = View.GONE
    }

    /**
     * Opens a new coupon product page for the same coupon with slave id 0, then finishes the
     * hosting activity once routing arrives. Example: from "arg_from_other" with isPointExchange
     * true gives "arg_from_point_exchange_gift_coupon", and the shopping-cart entry with false
     * gives "arg_from_shopping_cart_gift_coupon".
     */
    override fun showPointExchange(isPointExchange: Boolean) {
        val fromType = if (from == "arg_from_shopping_cart_ecoupon") {
            if (isPointExchange) "arg_from_shopping_cart_gift_coupon_point_exchange" else "arg_from_shopping_cart_gift_coupon"
        } else {
            if (isPointExchange) "arg_from_point_exchange_gift_coupon" else "arg_from_direct_gift_coupon_list"
        }
        NyRouteDestinations.toCouponProduct(
                couponId,
                0L,
                fromType,
                isForceForUseCoupon
        )
                .navigate(context, object : RoutingCallback {
                    override fun onArrival(route: RouteMeta) {
                        requireActivity().finish()
                    }
                })
    }

    /**
     * Undoes the busy state set by showRetry: the spinner stops and is hidden, and the button
     * takes clicks again.
     */
    override fun hideRefreshing() {
        bottomButtonLoadingAnimator.cancel()
        couponActionButton.isClickable = true
        actionLoading.visibility = View.GONE
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showCouponUpdate(coupon: Coupon?) {
        if (coupon != null) {
            wrappers.removeIf { it is CouponProductEmptyWrapper }
            wrappers.removeIf { it is CouponProductProductWrapper }
            wrappers.removeIf { it is CouponProductLimitationDescriptionWrapper }
            wrappers.add(CouponProductEmptyWrapper(coupon))

            productCardDataSource.getProductCardMap().clear()
            loadMoreScrollListener.reset()
            adapter.notifyDataSetChanged()
            productCardViewModel.refresh()
        }
    }

    /**
     * Reveals the share icon that setupShareMenu hid when the menu was built.
     */
    override fun showNoMoreData() {
        shareMenuItem?.icon?.visibility = View.VISIBLE
    }

    /**
     * Shows the collect-success text as a short toast, falling back to an empty string when there
     * is no context.
     */
    override fun hideContent() {
        Toast.makeText(context, context?.getString(R.string.coupon_detail_collect_success)
                ?: "", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the error layout; hideCategoryLoading hides it again.
     */
    override fun showCategoryLoading() {
        errorLayout.visibility = View.VISIBLE
    }

    /**
     * The categories go to the activity-scoped view model, so the list outlives this fragment's
     * view.
     */
    override fun showCategories(categoryList: List<Category>) {
        categoryTreeViewModel.setCategories(categoryList)
    }

    override fun hideCategoryLoading() {
        errorLayout.visibility = View.GONE
    }

    override fun showLoading() {
        // The loading dialog is shown with an empty tag. dismissLoadingDialog dismisses it.
        loadingDialog.show(parentFragmentManager, "")
    }

    override fun dismissLoadingDialog() {
        loadingDialog.dismiss()
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressDialog() {
        progressBar.visibility = View.GONE
    }

    /**
     * Puts the button into a busy state, with a spinning icon and an empty label. Clicks are
     * ignored until hideRefreshing makes the button clickable again.
     */
    @SuppressLint("SetTextI18n")
    override fun showRetry() {
        bottomButtonLoadingAnimator.start()
        couponActionButton.text = ""
        couponActionButton.isClickable = false
        actionLoading.visibility = View.VISIBLE
    }

    override fun showCouponCollected(coupon: Coupon) {
        // The limitation description is inserted at the top only while the adapter has no
        // non-empty items. A zero amount stands in when limitAmount is null. The adapter is told of
        // the inserted row, so the rows drawn after it (the products shown before a take) move down.
        if (!adapter.hasNonEmptyItems()) {
            val parser = CouponParserUtils(requireContext())
            val limitDescription: String = parser.getLimitationDescription(coupon.minSpend
                    ?: BigDecimal.ZERO, coupon.isUnitCoupon)
            wrappers.add(0, CouponProductLimitationDescriptionWrapper(limitDescription))
            adapter.notifyItemInserted(0)
        }
    }

    /**
     * One listener serves every row kind. Product, category, coupon, empty and collect clicks each
     * lead to a different route or dialog.
     */
    private fun createItemClickListener(): CouponProductAdapter.OnItemClickListener {
        return object : CouponProductAdapter.OnItemClickListener {

            override fun onProductItemClick(data: SalePage, position: Int) {
                // A restricted product first asks for confirmation through the restricted dialog,
                // unless the shared restricted live data already holds true. An unrestricted
                // product opens directly.
                if (data.isRestricted()) {
                    if (RestrictedProduct.getRestrictedChangedLiveData().value != true) {
                        context?.let {
                            RestrictedProduct.showRestrictedDialog(
                                    it,
                                    { _, _ ->
                                        navigateToProduct(data)
                                    }
                            )
                        }
                    } else {
                        navigateToProduct(data)
                    }
                } else {
                    navigateToProduct(data)
                }
            }

            /**
             * The sheet opens on the tapped category's id. Choosing a category stores it in
             * selectedCategory, which showCount and loadMore read later, and fetches that
             * category's products.
             */
            override fun onCategoryItemClick(data: CategoryTreeItem) {
                val bottomSheetFragment = CategoryTreeBottomSheetDialogFragment()
                bottomSheetFragment.setOnCategorySelectedListener {
                    selectedCategory = it
                    presenter.fetchProduct(it.categoryId)
                }
                val args = Bundle().apply {
                    putInt("key.category.tree.selected.id", data.categoryId)
                }
                bottomSheetFragment.arguments = args
                bottomSheetFragment.show(requireActivity().supportFragmentManager, "CouponCategory")
            }

            private fun navigateToProduct(data: SalePage) {
                val salePageId = data.getSalePageId()

                NyRouteDestinations.toProductPage(
                        salePageId,
                        isFromShoppingCartEcoupon
                )
                        .navigate(activity)
            }

            /**
             * App verification asks for confirmation with the offline-use message first, and POS
             * scan goes straight to offline use. Any other verification type does nothing on tap.
             */
            override fun onCouponCollectClick(data: Coupon) {
                when (data.verificationType) {
                    LegacyCouponVerificationType.App -> {
                        context?.let {
                            CouponDialogUtils()
                                    .showConfirmDialog(
                                            it,
                                            getString(R.string.coupon_offline_dialog_confirm_use_msg),
                                            CouponManager.getOfflineUseMessage(it, data, false)
                                    ) {
                                        navigateToOfflineUse(data)
                                    }
                        }
                    }
                    LegacyCouponVerificationType.POSScan -> navigateToOfflineUse(data)
                    else -> {
                    }
                }
            }

            /**
             * Opens the location list through the content-redirect route, using the list type from
             * global config.
             */
            override fun onEmptyItemClick() {
                NyRouteDestinations.toContentRedirect(
                        O2OLocationListFragmentEntryObj.key,
                        O2OLocationListFragmentArgs(NyConfigV2.getLocationListType()).toBundle()
                ).navigate(context)
            }

            /**
             * Opens another coupon's product page, using its member coupon id as the slave id and
             * keeping this screen's from value and force flag.
             */
            override fun onCouponItemClick(data: Coupon) {
                NyRouteDestinations.toCouponProduct(
                        data.couponId,
                        data.memberCouponId,
                        from,
                        isForceForUseCoupon)
                        .navigate(context)
            }

            /**
             * The offline-use screen is given CouponType.Discount here, with the legacy
             * verification type converted to the newer one.
             */
            private fun navigateToOfflineUse(data: Coupon) {
                context?.let { context ->
                    val displayData = CouponOfflineUseDisplayData.fromCoupon(data, context)
                    NyRouteDestinations.toCouponOfflineUse(
                            CouponOfflineUseActivityArgs(
                                    CouponOfflineUseActivityInfo(data.couponId, data.memberCouponId, CouponType.Discount, null, data.verificationType.toCouponVerificationType(), false),
                                    displayData
                            )
                    )
                            .navigate(context)
                }
            }
        }
    }

    /**
     * Logs one page load for the argument couponId, with labels chosen by coupon kind and discount
     * checked first. With currentCoupon null no branch matches and nothing is logged.
     */
    private fun logCouponAnalytics() {
        context?.let { context ->
            when {
                currentCoupon?.isDiscountType == true -> {
                    AnalyticsManager.getInstance().trackPageLoad(
                            context.getString(com.torlanix.module.base.R.string.fa_e_coupon_detail),
                            context.getString(R.string.coupon_product_title),
                            couponId.toString()
                    )
                }
                currentCoupon?.isShippingType == true -> {
                    AnalyticsManager.getInstance().trackPageLoad(
                            context.getString(com.torlanix.module.base.R.string.fa_shipping_coupon_detail),
                            context.getString(R.string.coupon_product_shipping_coupon_title),
                            couponId.toString()
                    )
                }
                currentCoupon?.isGiftType == true -> {
                    AnalyticsManager.getInstance().trackPageLoad(
                            context.getString(com.torlanix.module.base.R.string.fa_gift_coupon_detail),
                            context.getString(R.string.coupon_product_gift_coupon_title),
                            couponId.toString()
                    )
                }
            }
        }
    }

    /**
     * No share item is added when there is no activity. The icon starts hidden until
     * showNoMoreData reveals it. Each share tap records an event even before a coupon loads, and
     * the rest of the handler runs only once currentCoupon is set.
     */
    private fun setupShareMenu(menu: Menu) {
        val activity = activity ?: return
        shareMenuItem = MenuItemUtils.addMenuItem(activity, menu, MenuEnum.Share)
        shareMenuItem?.icon?.visibility = View.GONE

        val actionProvider = shareMenuItem?.actionProvider
        if (actionProvider is ShareActionProvider) {
            actionProvider.setOnShareClickListener {
                AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(
                        resources.getString(com.torlanix.module.base.R.string.ga_category_share_ecoupon),
                        resources.getString(com.torlanix.module.base.R.string.ga_action_share),
                        couponId.toString()
                )
                val coupon = currentCoupon
                if (coupon != null) {
                    AnalyticsManager.getInstance().trackContentSelect(
                            resources.getString(com.torlanix.module.base.R.string.fa_share_button),
                            null,
                            null,
                            resources.getString(com.torlanix.module.base.R.string.fa_e_coupon_detail),
                            coupon.couponId.toString(),
                            null
                    )

                    val shareable = ShareableV2.ECouponShareable(
                            activity,
                            coupon.name,
                            coupon.description,
                            coupon.couponId)
                    // First-download-only coupons share their first-download text and link; all
                    // other coupons share the regular ones.
                    if (coupon.isFirstDownloadOnly) {
                        context?.let {
                            presenter.shareCoupon(it, shareable.createFirstdownloadDescription(), shareable.createFirstdownloadLink(), coupon.couponId)
                        }
                    } else {
                        context?.let {
                            presenter.shareCoupon(it, shareable.createDescription(), shareable.createLink(), coupon.couponId)
                        }
                    }
                }
            }
        }
    }

    /**
     * The error dialog's callback leaves this screen for the home route.
     */
    override fun showError(msg: String) {
        DialogUtils.showMessageDialog(context, msg) { _, _ -> SchemeRouter.routeToHome(context) }
    }

    override fun showTags(tags: List<String>) {
        productCardDataSource.setTags(tags)
    }

    /**
     * The two first-download errors build an untitled message from formatted dates, and every
     * other error uses the fail title with the server's message. Example:
     * FIRST_DOWNLOAD_ALREADY_COLLECTED fills in the first-download time and the taken time.
     */
    override fun showCollectError(collectCouponException: CollectCouponException) {
        val errorType = collectCouponException.errorType
        val data = collectCouponException.firstDownloadData
        var title = ""
        var message = ""
        when (errorType) {
            CollectCouponException.ErrorType.FIRST_DOWNLOAD_INVALID -> {
                title = ""
                message = getString(
                        R.string.coupon_collect_first_download_error_not_in_date,
                        DateTimeFormatter.format(data.firstDownloadDateTime).toString(),
                        DateTimeFormatter.format(data.startDateTime).toString(),
                        DateTimeFormatter.format(data.endDateTime).toString())
            }
            CollectCouponException.ErrorType.FIRST_DOWNLOAD_ALREADY_COLLECTED -> {
                title = ""
                message = getString(
                        R.string.coupon_collect_first_download_error_already_collect,
                        DateTimeFormatter.format(data.firstDownloadDateTime).toString(),
                        DateTimeFormatter.format(data.takenDateTime).toString())
            }
            else -> {
                title = getString(R.string.ecoupon_get_fail_title)
                message = collectCouponException.serverMessage
            }
        }
        // An empty title or message is left off the dialog. The dialog cannot be cancelled, and
        // confirming it reloads with loadData(false).
        context?.let { context ->
            val builder = AlertDialog.Builder(context)
            if (title.isNotEmpty()) {
                builder.setTitle(title)
            }
            if (message.isNotEmpty()) {
                builder.setMessage(message)
            }
            builder.setPositiveButton(com.torlanix.R.string.ok) { _, _ ->
                presenter.loadData(false)
            }
            builder.setCancelable(false)
            builder.show()
        }
    }

    /**
     * Any empty row is removed either way. A load-more appends to both lists. A fresh load drops
     * the cached cards and the previous product rows but keeps the coupon, category and limitation
     * rows. Example: two pages of 20 leave 40 entries in productWrappers, and a new category that
     * returns 5 removes those 40 and adds 5.
     */
    override fun showProducts(productList: List<SalePage>, isLoadMore: Boolean) {
        val resultList = arrayListOf<CouponProductProductWrapper>()
        productList.forEach {
            resultList.add(
                    CouponProductProductWrapper(it)
            )
        }
        wrappers.removeIf { it is CouponProductEmptyWrapper }
        if (isLoadMore) {
            productWrappers.addAll(resultList)
            wrappers.addAll(resultList)
        } else {
            productCardDataSource.getProductCardMap().clear()

            wrappers.removeAll(productWrappers)
            productWrappers = resultList

            wrappers.addAll(resultList)
        }
        // Every incoming product is cached by sale page id, and the card view model is refreshed
        // before the adapter redraws.
        productList.forEach {
            productCardDataSource.getProductCardMap()[it.getSalePageId()] = it.fromShopCategorySalePage()
        }

        /* Signal product card view model to refresh */
        productCardViewModel.refresh()

        adapter.notifyDataSetChanged()
    }

    /**
     * Clears the hidden flag so that later counts apply, and makes this category the selection
     * used by loadMore.
     */
    override fun showCategoryDetail(category: Category) {
        isCategoryHidden = false
        val data = CategoryTreeBottomSheetViewModel.toCategoryTreeItem(category)
        selectedCategory = data
        adapter.replaceFirstCategoryItem(data)
    }

    override fun onScrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Asks for the next page of the selected category, or of category 0 when none is chosen. It
     * passes the number of product rows the adapter already holds.
     */
    override fun loadMore() {
        presenter.fetchProduct(selectedCategory?.categoryId ?: 0, adapter.countProductItems(), isLoadMore = true)
    }
}
