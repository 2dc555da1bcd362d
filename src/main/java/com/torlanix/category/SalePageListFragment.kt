/*
 * Shows one shop category's products in a pull-to-refresh grid, with an injected presenter driving
 * loading, paging, sorting, filtering and sharing while this fragment acts as its view. onCreate
 * reads the route arguments and builds the dependency graph before any view exists. onCreateView
 * wires the grid, buttons and refresh layout, and onResume starts the first load only once.
 * Presenter callbacks then push headers, product cards, three recommendation sections, promotions,
 * sub-categories and a category navigation bar into the adapter and views, and an EventBus
 * subscription is held between onStart and onStop. A companion helper swaps the grid's item
 * decoration and view type when the user picks a list mode.
 */
package com.torlanix.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.enumator.IOrderByEnum
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.helper.PromoteHelper
import com.torlanix.base.menu.menuhelper.SalePageListMenuHelper
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.router.RoutingNavigator
import com.torlanix.base.router.args.SalePageListFragmentArgs
import com.torlanix.base.router.args.salePageListArgs
import com.torlanix.base.router.args.salePageListDestination
import com.torlanix.base.router.args.toContentRedirect
import com.torlanix.base.router.args.toProductPage
import com.torlanix.base.utils.CategoryType
import com.torlanix.base.utils.MsgUtils
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.custom.NestedCoordinatorLayout
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.custom.ScrimView
import com.torlanix.base.views.custom.TouchDetectRelativeLayout
import com.torlanix.branding.BrandingHelper
import com.torlanix.branding.BrandingSalePage
import com.torlanix.category.bottomsheet.CategoryBottomSheetDialogFragment
import com.torlanix.category.decoration.SpacesItemDecoration
import com.torlanix.category.di.DaggerSalePageListComponent
import com.torlanix.category.di.SalePageListModule
import com.torlanix.category.navbar.CategoryDisplay
import com.torlanix.category.navbar.CategoryNavBarView
import com.torlanix.category.newcategory.RadioBannerV2
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3.ViewType
import com.torlanix.category.productfilter.LoadMoreProductTagsCallbackWrapper
import com.torlanix.category.productfilter.SalePageBottomSheetDialogFragment
import com.torlanix.category.productfilter.SalePageListFilterInfo
import com.torlanix.category.productfilter.SalePageListFilterParent
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.category.salepagelist.SalePageListContract
import com.torlanix.category.salepagelist.SalePageListPresenter
import com.torlanix.category.salepagelist.SalePageListRecommendARepo
import com.torlanix.category.salepagelist.SalePageListRecommendBRepo
import com.torlanix.category.salepagelist.SalePageListRecommendCRepo
import com.torlanix.category.sub.SubCategoryCollapseView
import com.torlanix.category.sub.SubCategoryCollapseViewTwoLine
import com.torlanix.category.sub.SubCategoryViewController
import com.torlanix.category.sub.SubCategoryWrapper
import com.torlanix.category.ui.SmartTagView
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductTrackingInfo
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion
import com.torlanix.data.model.layout.LayoutTemplateData
import com.torlanix.event.SalePageHeadClickEvent
import com.torlanix.floatingtoolbox.FloatingToolboxOwner
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.floatingtoolbox.view.ScrollableFragment
import com.torlanix.floatingtoolbox.viewmodel.FloatingToolboxViewModel
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.search.result.orderv2.OrderBottomSheetDialogFragment
import com.torlanix.share.NyShare
import com.torlanix.thirdpartyrecommend.ThirdPartyRecommendTrackingTool
import com.torlanix.ui.SalePagePromoteBanner
import com.torlanix.utils.ContentDescriptionUtils
import com.torlanix.views.TorlanixEmptyView
import java.util.Objects
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Plays several roles at once: the presenter's view, the load-more target of
 * loadMoreScrollListener, the product filter sheet's parent and the floating toolbox's
 * scroll-to-top listener; the overrides below meet each of these roles.
 */
class SalePageListFragment : PullToRefreshFragmentV3(), NewLoadMoreScrollListener.Loadable, SalePageListContract.View,
    FloatingToolboxOwner, SalePageListFilterParent, OnScrollToTopListener, ScrollableFragment {
    /**
     * Route values copied in parseArguments; onActivityCreated treats a parentCategoryId of zero
     * as having no parent category.
     */
    private var parentCategoryId = 0
    private var categoryId = 0
    /**
     * Set once setHeader adds a header; setListMode copies it into every new decoration so that
     * spacing still accounts for the header row.
     */
    private var hasHeader = false
    /**
     * Taken from the route's fromMainTab value; when true, the share menu and smart tags are
     * hidden and loadData is called with false.
     */
    private var hideShareMenu = false

    /**
     * Injected by initDependencies during onCreate; reading it earlier throws because it is
     * lateinit.
     */
    @Inject
    lateinit var presenter: SalePageListPresenter

    /**
     * The initial sort parsed from the arguments; it is handed to the DI module and shown on the
     * order button, while later changes go through presenter.changeOrderBy.
     */
    private var orderBy: OrderByEnum? = null
    /**
     * Null until the arguments or setListMode supply a value; the span lookup treats null as
     * ListMode.s, and only while it is null may onCategoryInfoLoaded apply the server's default
     * mode.
     */
    var listMode: ListMode? = null
    private lateinit var brandingHelper: BrandingHelper
    private lateinit var brandingSalePage: BrandingSalePage
    /**
     * Remembers the branding visibility that onPromotionsLoaded decided, so that updateActionBar
     * can apply it again after rebuilding the action bar.
     */
    private var isBrandingVisible = false
    /**
     * Lets the branding decision in onPromotionsLoaded run once per view; onDestroyView resets it.
     */
    private var hasPromotionsHandled = false
    /**
     * While true, trackPageView does nothing and trackPendingPageView sends the page view after
     * the list loads, then clears it; onActivityCreated sets it for top-level use and it survives
     * saved state.
     */
    private var isGaTracked: Boolean = false
    /**
     * Supplied by onOrderByLoaded and passed to the order dialog.
     */
    private var isCuratorable: Boolean = false

    /**
     * A item decoration for product's spaces.
     */
    private lateinit var decoration: SpacesItemDecoration
    /**
     * Null until onCategoryInfoLoaded runs, and trackPageView waits for it.
     */
    private var categoryName: String? = null
    private var elevation: Float = 0f

    /**
     * Inflated in onCreateView; every getter below calls findViewById on each access, so none of
     * them may be read before onCreateView or after the view is gone.
     */
    private lateinit var rootView: View
    val tabBar: LinearLayout get() = rootView.findViewById(com.torlanix.R.id.salepage_list_tabbar)
    private val recyclerView: RecyclerView get() = rootView.findViewById(com.torlanix.R.id.recyclerview)
    private val progressBar: ProgressBar get() = rootView.findViewById(com.torlanix.R.id.progressbar)
    val radioBanner: RadioBannerV2 get() = rootView.findViewById(com.torlanix.R.id.salepage_list_radiogroup)
    private val emptyView: TorlanixEmptyView get() = rootView.findViewById(com.torlanix.R.id.salepagelist_empty_img)
    val orderByButton: LinearLayout get() = rootView.findViewById(com.torlanix.R.id.salepage_list_orderby_button)
    val orderByButtonText: TextView get() = rootView.findViewById(com.torlanix.R.id.salepage_list_orderby_button_text)
    /**
     * Stays null if initDependencies finds no context, so every use of it is null-safe.
     */
    private var productCardViewModel: ProductCardViewModel? = null
    /**
     * Created with the fragment, so it outlives each view; clearList empties it when a view is
     * destroyed or the list is reloaded.
     */
    private val categoryAdapter = SalePageCategoryAdapterV3(this, this)

    /**
     * Starts as an empty argument and is replaced by the route's filterArguments when present;
     * onResume hands it to the presenter before the first load.
     */
    var productFilterArgument: SalePageProductFilterArgument = SalePageProductFilterArgument()
    val promoteBanner: SalePagePromoteBanner get() = rootView.findViewById(com.torlanix.R.id.shop_brand_view)

    private val floatingToolbox: FloatingToolbox get() = rootView.findViewById(com.torlanix.R.id.floating_toolbox)
    val filterButton: LinearLayout get() = rootView.findViewById(com.torlanix.R.id.salepage_list_filter_button)
    val filterButtonText: TextView get() = rootView.findViewById(com.torlanix.R.id.salepage_list_filter_button_text)

    /**
     * The LiveData the sub-category controller is bound to; onSubCategorySelected looks up names
     * in its current value.
     */
    private val subCategoryWrappers = MutableLiveData<List<SubCategoryWrapper>>()
    /**
     * Calls onLoadMore as the list scrolls; clearList resets it so that paging starts over.
     */
    private val loadMoreScrollListener = NewLoadMoreScrollListener(this, null)

    /**
     * The dialog reports an IOrderByEnum, which is cast here; any other implementation would throw
     * ClassCastException.
     */
    private val orderByClickListener = OrderListItemClickListener { orderBy: IOrderByEnum ->
        applyOrderBy(orderBy as OrderByEnum)
    }

    val smartTagView: SmartTagView get() = rootView.findViewById(com.torlanix.R.id.salepage_smart_tag_view)
    val categoryNavBar: CategoryNavBarView get() = rootView.findViewById(com.torlanix.R.id.salepage_nav_bar_view)

    private val floatingToolboxViewModel: FloatingToolboxViewModel by viewModels()

    /**
     * Applies the spacing for a list mode; callers set the header flag separately.
     */
    fun configureDecoration(decoration: SpacesItemDecoration, mode: SalePageListMode) {
        decoration.setListMode(mode)
        decoration.setSpace(R.dimen.xsmall_space)
        decoration.setWillDrawVerticalEdges(true)
    }

    /**
     * Each mode tap goes to the companion setListMode, which rebuilds the decoration and switches
     * the adapter's view type.
     */
    fun setupRadioBanner() {
        radioBanner.setRadioBannerOnClickListener { mode: SalePageListMode ->
            setListMode(this, mode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before initDependencies, which passes categoryId, parentCategoryId and orderBy
        // into the module.
        parseArguments()

        brandingSalePage = BrandingSalePage()
        brandingHelper = BrandingHelper()
        decoration = SpacesItemDecoration()

        // Needs a context for the repositories and card config; it assigns presenter and
        // productCardViewModel.
        initDependencies()

        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Must be assigned before any of the view getters are used below.
        rootView = inflater.inflate(com.torlanix.R.layout.salepage_list_main, container, false)

        emptyView.setMarginTopWithGravityTop(70)
        emptyView.applyStyle()
        setupRadioBanner()

        // Two columns; the span lookup decides whether each row takes one column or both.
        val layoutManager = GridLayoutManager(activity, 2)
        recyclerView.layoutManager = layoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemViewType = categoryAdapter.getItemViewType(position)
                // Headers, recommendation sections A and C, B's header, footer and loading rows,
                // and the product title all span both columns.
                return if (itemViewType == ViewType.HEADER.id ||
                    itemViewType == ViewType.RECOMMEND_A.id ||
                    itemViewType == ViewType.RECOMMEND_B_HEADER.id ||
                    itemViewType == ViewType.RECOMMEND_B_FOOTER.id ||
                    itemViewType == ViewType.RECOMMEND_B_LOADING.id ||
                    itemViewType == ViewType.RECOMMEND_C.id ||
                    itemViewType == ViewType.NORMAL_PRODUCT_TITLE.id
                ) {
                    2
                } else if (itemViewType == ViewType.RECOMMEND_B.id) {
                    1
                } else {
                    // Product cards follow the list mode: ListMode.s, set by GRID, takes one
                    // column, giving two cards per row. For example, LARGE sets ListMode.b, so the
                    // span is 2 and each card fills a row.
                    when (listMode ?: ListMode.s) {
                        ListMode.s -> 1
                        else -> 2
                    }
                }
            }
        }
        categoryAdapter.setOnItemClickListener(::onProductCardClicked)
        categoryAdapter.setOnRecommendItemClickListener(::onRecommendProductClicked)
        categoryAdapter.setShowCartIcon(true)
        recyclerView.adapter = categoryAdapter
        // Load-more detection reaches the list through the NewPauseOnScrollListener wrapper.
        recyclerView.addOnScrollListener(NewPauseOnScrollListener(loadMoreScrollListener))

        val swipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(com.torlanix.R.id.ptr_layout)
        setSwipeRefreshLayout(swipeRefreshLayout)
        // Pull-to-refresh gestures end in onRefresh.
        setupSwipeRefreshLayout()

        brandingHelper.setBrandBottomLayout(rootView.findViewById(com.torlanix.R.id.shop_brand_bottom))
        brandingHelper.setPromoteBanner(promoteBanner)
        brandingHelper.setTouchDetectContainer(
            rootView.findViewById<TouchDetectRelativeLayout>(com.torlanix.R.id.touch_detect_container),
        )

        // Stays hidden until the presenter enables it through updateFilterButton.
        filterButton.visibility = View.GONE
        filterButton.setOnClickListener(::showProductFilter)

        orderByButton.setOnClickListener(::showOrderDialog)
        // Shows the route's initial sort; this does nothing when no sort was given.
        setOrderByText(orderBy)

        // smart tag
        smartTagView.setTrackingScreenName(getString(R.string.fa_sale_page_category), categoryId.toString())
        // Opened from the main tab, the smart tags and nav bar start hidden; onCategoryNavLoaded
        // can still show the nav bar when it receives categories.
        if (hideShareMenu) {
            smartTagView.visibility = View.GONE
            categoryNavBar.visibility = View.GONE
        } else {
            smartTagView.visibility = View.VISIBLE
        }

        // Observing with viewLifecycleOwner ends the observation with the view; any change to
        // restricted products refreshes the card view model.
        RestrictedProduct.getRestrictedChangedLiveData().observe(viewLifecycleOwner) {
            productCardViewModel?.refresh()
        }

        // The toolbox follows the list's scrolling, and its scroll-to-top request comes back
        // through onScrollToTop.
        ScrollDetector(floatingToolbox).attachScrollableView(recyclerView)
        floatingToolbox.setOnScrollToTopListener(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle, so each rebuilt view binds again.
        floatingToolbox.bindViewModel(floatingToolboxViewModel, viewLifecycleOwner)
        // A rebuilt view: onDestroyView cleared the list, so the list loads again into it.
        if (presenter.hasLoaded) presenter.loadData(!hideShareMenu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When nested in another fragment, this skips the action bar, the pending page-view flag
        // and the tab bar elevation.
        if (parentFragment != null) return
        if (parentCategoryId != 0) {
            setHasOptionsMenu(true)
        }

        updateActionBar()
        // Marks the page view as pending: from here on, trackPageView skips, and
        // trackPendingPageView sends it once the list arrives.
        isGaTracked = true
        Elevation.elevate(tabBar, Elevation.LevelOne)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onViewStopped in onStop.
        presenter.onViewStarted()
        // Restores the checked mode on the radio banner after a restart.
        listMode?.let { radioBanner.setCheckedMode(it) }
        // Registration is paired with the unregister in onStop, so onMessageEvent is only
        // delivered while the fragment is started and EventBus never sees a second registration.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()

        floatingToolboxViewModel.refresh()

        trackPageView()
        // Only the first load happens here, with the filter argument set first so that the first
        // page is already filtered; a rebuilt view loads again in onViewCreated.
        if (!presenter.hasLoaded) {
            presenter.setFilterArgument(productFilterArgument)
            presenter.loadData(!hideShareMenu)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onViewStateRestored reads this same key, so the two strings must match.
        outState.putBoolean("com.torlanix.salepagelistfragment.ga", isGaTracked)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null) {
            // Restores the pending page-view flag so that a recreated fragment does not send it
            // twice.
            isGaTracked = savedInstanceState.getBoolean("com.torlanix.salepagelistfragment.ga")
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.onViewStopped()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is emptied and load-more is reset, and the
        // promotion flag is cleared so the next view decides branding again.
        brandingHelper.release()
        hasPromotionsHandled = false
        clearList()
        super.onDestroyView()
    }

    /**
     * Sends only when the name is known and no page view is pending; it marks nothing as sent, so
     * each later onResume with a known name sends again.
     */
    fun trackPageView() {
        val categoryName = this.categoryName
        if (isGaTracked || categoryName == null) {
            return
        }

        getAnalytics().trackPageLoad(getString(R.string.fa_sale_page_category), categoryName, categoryId.toString())
    }

    /**
     * Sends the page view once after a list load while the flag is set, then clears the flag so
     * that later trackPageView calls send directly.
     */
    fun trackPendingPageView() {
        if (!isGaTracked) {
            return
        }
        isGaTracked = false
        getAnalytics().trackPageLoad(getString(R.string.fa_sale_page_category), categoryName, categoryId.toString())
    }

    private fun getAnalytics(): AnalyticsManager {
        return AnalyticsManager.getInstance()
    }

    //region - UI function -

    override fun hideFloatingToolbox() {
        floatingToolbox.visibility = View.GONE
    }

    /**
     * A null order leaves the button text unchanged.
     */
    fun setOrderByText(orderBy: OrderByEnum?) {
        orderBy ?: return
        orderByButtonText.setText(orderBy.resourceId)
    }

    /**
     * Counts from 1 to 99 are shown as is, and larger counts are capped to "99+", both in the
     * theme color; zero or negative counts show the plain label in grey. For example, 5 appends
     * the brackets string formatted with "5", and 150 appends it with "99+".
     */
    override fun updateFilterButton(isEnable: Boolean, selectedOptionCount: Int) {
        filterButton.visibility = if (isEnable) View.VISIBLE else View.GONE

        // Each branch sets both the text and the color, because the button is reused across calls.
        when (selectedOptionCount) {
            in 1..99 -> {
                val text = requireContext().getString(com.torlanix.R.string.search_filter) +
                    requireContext().getString(R.string.brackets, selectedOptionCount.toString())
                filterButtonText.text = text
                filterButtonText.setTextColor(CmsColor.getInstance().getThemeColor())
            }
            in 100..Int.MAX_VALUE -> {
                val text = requireContext().getString(com.torlanix.R.string.search_filter) +
                    requireContext().getString(R.string.brackets, "99+")
                filterButtonText.text = text
                filterButtonText.setTextColor(CmsColor.getInstance().getThemeColor())
            }
            else -> {
                filterButtonText.text = requireContext().getString(com.torlanix.R.string.search_filter)
                filterButtonText.setTextColor(requireContext().getColor(R.color.cms_color_black_20))
            }
        }
    }

    /**
     * Tracks the sort, stops any pull-to-refresh spinner that is running, and hands the order to
     * the presenter.
     */
    fun applyOrderBy(orderBy: OrderByEnum) {
        getAnalytics().trackSortOrder(
            orderBy.orderType,
            getString(R.string.fa_sale_page_category)
        )

        if (getSwipeRefreshLayout()?.isRefreshing == true) {
            stopRefreshing()
        }
        presenter.changeOrderBy(orderBy)
    }

    /**
     * Top-level use flattens the action bar; nested use leaves it unchanged.
     */
    override fun getElevation(): Elevation {
        return if (parentFragment == null) Elevation.LevelZero else Elevation.DontChange
    }

    /**
     * Builds a fresh action bar view on each call and applies the branding visibility again; a
     * null name, as in onActivityCreated, falls back to the generic category title.
     */
    fun updateActionBar(
        categoryName: String? = null,
    ) {
        val actionbar = brandingHelper.createActionBarView(
            requireContext(),
            com.torlanix.R.layout.actionbar_text_toggle,
            com.torlanix.R.id.actionbar_toggle_btn,
        )

        if (isBrandingVisible) {
            brandingHelper.setBrandViewVisibility(View.VISIBLE)
            brandingHelper.setBrandBottomVisibility(View.VISIBLE)
        } else {
            brandingHelper.setBrandViewVisibility(View.GONE)
            brandingHelper.setBrandBottomVisibility(View.GONE)
        }
        val textView: TextView = actionbar.findViewById(com.torlanix.R.id.actionbar_shop_text)
        textView.setTextColor(CmsColor.getInstance().getActionBarTextColor())
        textView.text = categoryName ?: requireContext().getString(com.torlanix.R.string.salepage_category)
        ContentDescriptionUtils.applyHeading(textView)
        setActionBarCustomView(actionbar)
    }

    /**
     * Returns true at the first URL or image-URL promotion; an empty list gives false.
     */
    fun hasPromotion(
        promotionListForUrl: List<ShopCategoryPromotion>,
    ): Boolean {
        for (shopCategoryPromotion in promotionListForUrl) {
            val content = shopCategoryPromotion.content
            val type = shopCategoryPromotion.type
            if (PromoteHelper.isUrlPromotion(type, content) || PromoteHelper.isImageUrlPromotion(type, content)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true at the first HTML promotion; an empty list gives false.
     */
    fun hasHtmlPromotion(promotionListForHtml: List<ShopCategoryPromotion>): Boolean {
        for (shopCategoryPromotion in promotionListForHtml) {
            val content = shopCategoryPromotion.content
            if (PromoteHelper.isHtmlPromotion(shopCategoryPromotion.type, content)) {
                return true
            }
        }
        return false
    }
    //endregion

    //region - override presenter View -

    override fun getScrollableView(): View? {
        return recyclerView
    }

    /**
     * Appends the cards: they are transformed only when the config enables it and the view model
     * exists, otherwise they are added unchanged.
     */
    override fun onProductCardsLoaded(data: List<ProductCardEntity>) {
        productCardViewModel?.refresh()
        categoryAdapter.addProductCards(
            if (NyConfigV2.isProductCardTransformEnabled()) {
                productCardViewModel?.transformProductCards(data, presenter.getCardTransformOption()) ?: data
            } else {
                data
            },
        )
    }

    /**
     * Tags without a key are dropped.
     */
    override fun onSmartTagsLoaded(tags: List<Android_smartTagDataQuery.Tag>) {
        smartTagView.setTags(tags.mapNotNull { it.key }, true)
    }

    /**
     * Analytics are sent only when the recommendation result has products.
     */
    override fun onRecommendProductsALoaded(wrapper: SalePageListRecommendProductAWrapper) {
        productCardViewModel?.refresh()
        categoryAdapter.setRecommendProductsA(wrapper)

        if (wrapper.recommendResult.products.isNotEmpty()) {
            // track recommend api result
            getAnalytics().trackRecommendProducts(wrapper.recommendResult)
        }
    }

    /**
     * The card view model is refreshed only for B's first page, not for its load-more pages.
     */
    override fun onRecommendProductsBLoaded(wrapper: SalePageListRecommendProductBWrapper) {
        if (!wrapper.isLoadMore) {
            productCardViewModel?.refresh()
        }
        categoryAdapter.setRecommendProductsB(wrapper)
        if (wrapper.recommendResult.products.isNotEmpty()) {
            // track recommend api result
            getAnalytics().trackRecommendProducts(wrapper.recommendResult)
        }
    }

    /**
     * Same flow as section A: refresh, set the section, then track a non-empty result.
     */
    override fun onRecommendProductsCLoaded(wrapper: SalePageListRecommendProductCWrapper) {
        productCardViewModel?.refresh()
        categoryAdapter.setRecommendProductsC(wrapper)
        if (wrapper.recommendResult.products.isNotEmpty()) {
            // track recommend api result
            getAnalytics().trackRecommendProducts(wrapper.recommendResult)
        }
    }

    override fun onGridViewOptionLoaded(option: ProductCardGridViewOption) {
        categoryAdapter.setGridViewOption(option)
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Also ends the pull-to-refresh spinner, so a load started by a pull ends both indicators.
     */
    override fun hideLoading() {
        progressBar.visibility = View.GONE
        stopRefreshing()
    }

    override fun onScrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * An empty list leaves the nav bar as it was; otherwise it is shown, and its tree button opens
     * the category bottom sheet for the given id.
     */
    override fun onCategoryNavLoaded(entity: List<CategoryDisplay>, currentCategoryId: Int) {
        if (entity.isEmpty()) {
            return
        }

        categoryNavBar.setCategories(entity, currentCategoryId)
        categoryNavBar.visibility = View.VISIBLE
        categoryNavBar.setOnShowCategoryTreeListener { id -> showCategoryBottomSheet(id) }
    }

    /**
     * The promotion flags and banner update on every call, but branding visibility is decided only
     * on the first call for each view: a non-empty list shows branding and an empty one hides it,
     * and neither happens when branding is disabled.
     */
    override fun onPromotionsLoaded(promotionList: List<ShopCategoryPromotion>) {
        brandingHelper.setHasPromotion(hasPromotion(promotionList))
        brandingHelper.setHasHtmlPromotion(hasHtmlPromotion(promotionList))

        if (!hasPromotionsHandled) {
            hasPromotionsHandled = true
            if (promotionList.isNotEmpty()) {
                if (brandingHelper.isBrandingEnabled()) {
                    brandingHelper.applyBranding(brandingSalePage)
                    brandingHelper.setBrandViewVisibility(View.VISIBLE)
                    brandingHelper.setBrandBottomVisibility(View.VISIBLE)
                    isBrandingVisible = true
                }
            } else {
                if (brandingHelper.isBrandingEnabled()) {
                    brandingHelper.setBrandViewVisibility(View.GONE)
                    brandingHelper.setBrandBottomVisibility(View.GONE)
                    isBrandingVisible = false
                }
            }
        }
        promoteBanner.setPromotions(promotionList, categoryId)
    }

    override fun onSubCategoriesLoaded(
        subCategoryWrappers: List<SubCategoryWrapper>,
        displayRowNumber: Int,
    ) {
        // Stored before bind so that the controller sees the current list and so
        // onSubCategorySelected can find names.
        this.subCategoryWrappers.value = subCategoryWrappers

        val scrimView = rootView.findViewById<ScrimView>(com.torlanix.R.id.scrim_view)
        val container = rootView.findViewById<LinearLayout>(com.torlanix.R.id.container_sub_category)
        val placeHolder = rootView.findViewById<View>(com.torlanix.R.id.placeholder_sub_category)

        // A row count of 2 picks the two-line view; any other value picks the single-line one.
        val subCategoryCollapseView = if (displayRowNumber == 2) {
            SubCategoryCollapseViewTwoLine(container.context)
        } else {
            SubCategoryCollapseView(container.context)
        }

        // Each call builds a new controller on the same container.
        val subCategoryViewController = SubCategoryViewController(
            container,
            scrimView,
            subCategoryCollapseView,
            elevation,
            false,
        )

        val brand = rootView.findViewById<NestedCoordinatorLayout>(com.torlanix.R.id.shop_brand_bottom)
        brand.setPassTouchEvent(true)

        subCategoryViewController.bind(this.subCategoryWrappers, this)
        // The placeholder follows the controller's expand state.
        subCategoryViewController.setOnExpandChangedListener { visible: Boolean -> placeHolder.setViewVisible(visible) }
        subCategoryViewController.setOnSubCategoryClickListener { id: Int -> onSubCategorySelected(id) }
    }

    override fun getLoadMoreProductTagsCallback(): LoadMoreProductTagsCallbackWrapper {
        // The presenter also serves as the filter sheet's tag-loading callback.
        return presenter
    }

    override fun trackFilterApplied(
        payment: String,
        shipping: String,
        minValue: Double?,
        maxValue: Double?,
        itemCategory: String,
    ) {
        // The currency name comes from the locale config of the current context.
        AnalyticsManager.getInstance().trackFilter(
            payment,
            shipping,
            minValue,
            maxValue,
            itemCategory,
            NyLocaleConfig(requireContext()).getCurrencyName(),
            null,
        )
    }

    override fun showErrorMessage(errorCode: String) {
        MsgUtils.showErrorMessage(requireContext(), errorCode)
    }

    override fun getFilterInfo(): SalePageListFilterInfo {
        return presenter.getSalePageListFilterInfo()
    }

    /**
     * The curator flag is always stored, but the text only changes for a non-null order.
     */
    override fun onOrderByLoaded(orderBy: OrderByEnum?, isCuratorable: Boolean) {
        this.isCuratorable = isCuratorable
        orderBy?.let {
            setOrderByText(orderBy)
        }
    }

    /**
     * Both are needed together: emptying the adapter without resetting the listener would leave
     * paging state from the old list.
     */
    fun clearList() {
        categoryAdapter.clear()
        loadMoreScrollListener.reset()
    }

    /**
     * Records the name and retries the page view that may have waited for it.
     */
    override fun onCategoryInfoLoaded(categoryName: String, statusDef: String, listModeDef: String) {
        this.categoryName = categoryName
        trackPageView()

        // A status of "Hide" swaps the list for the empty view; any other status shows the list.
        if (statusDef == "Hide") {
            recyclerView.visibility = View.GONE
            showEmptyView()
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.hide()
        }

        categoryNavBar.setCurrentCategoryName(categoryName)

        if (parentFragment == null) {
            updateActionBar(categoryName)
        }

        // The server's default mode is applied only when the route gave none; an empty string is
        // ignored.
        if (listMode == null && listModeDef.isNotEmpty()) {
            radioBanner.setCheckedMode(ListMode.getListMode(listModeDef))
        }
    }

    /**
     * A full reload: clears the list, sets up the recommendation sections, adds the header and C,
     * then appends the cards.
     */
    override fun onSalePageListLoaded(
        header: LayoutTemplateData?,
        productCards: List<ProductCardEntity>,
        recommendProductsA: SalePageListRecommendProductAWrapper?,
        recommendProductsC: SalePageListRecommendProductCWrapper?,
    ) {
        clearList()

        categoryAdapter.initRecommendSections(recommendProductsA, recommendProductsC)
        setHeader(header)
        if (recommendProductsC != null) {
            categoryAdapter.setRecommendProductsC(recommendProductsC)
        }
        // The empty view is shown only when there are no cards and no other rows; a header or
        // recommendation row keeps the list visible.
        if (productCards.isNotEmpty()) {
            onProductCardsLoaded(productCards)
        } else if (categoryAdapter.itemCount == 0) {
            showEmptyView()
        }
        // Sends the page view deferred by onActivityCreated, now that the list has loaded.
        trackPendingPageView()
    }

    override fun showShare(share: NyShare) {
        share.share(requireActivity())
    }

    /**
     * A null header leaves the header state unchanged; the flag is kept both on the decoration and
     * in hasHeader for later setListMode calls.
     */
    fun setHeader(data: LayoutTemplateData?) {
        if (data == null) {
            return
        }

        decoration.setHasHeader(true)
        hasHeader = true
        categoryAdapter.addHeader(data, categoryId)
    }

    private fun showEmptyView() {
        recyclerView.visibility = View.GONE
        emptyView.setEmptyImage(com.torlanix.R.drawable.no_item)
        emptyView.show()
    }

    //endregion

    //region - UI event -

    private fun onSubCategorySelected(categoryId: Int) {
        // requireNotNull throws if no sub-categories were loaded, and findFirst().get() throws
        // NoSuchElementException if none has this id; a null name only skips the analytics.
        val subCategoryName = requireNotNull(subCategoryWrappers.value).stream()
            .filter { item -> item.id == categoryId }
            .findFirst()
            .get()?.name
        if (subCategoryName != null) {
            sendCategoryAnalytics(categoryId, subCategoryName)
        }

        // Navigation happens whether or not the analytics were sent.
        NyRouteDestinations.toContentRedirect(
            salePageListDestination(),
            salePageListArgs(categoryId),
        ).navigate(context)
    }

    fun sendCategoryAnalytics(categoryId: Int, categoryName: String) {
        getAnalytics().trackContentSelect(
            getString(R.string.fa_category_module),
            categoryId.toString(),
            categoryName,
            getString(R.string.fa_sale_page_category),
            null,
            null,
        )
    }

    /**
     * Tracks the view first, then opens the product page.
     */
    private fun onProductCardClicked(data: ProductCardSalePageInfo, position: Int) {
        getAnalytics().trackContentView(
            getString(R.string.fa_category_product_card),
            data.salePageId.toString(),
            data.title,
            getString(R.string.fa_sale_page_category),
            categoryId.toString(),
            categoryName,
            null,
            null,
            null,
        )

        openProductPage(data.salePageId)
    }

    /**
     * The click is always tracked; the product page opens only when the flag asks for it.
     */
    private fun onRecommendProductClicked(
        productCardViewInfo: ProductCardSalePageInfo,
        trackingInfo: RecommendProductTrackingInfo,
        shouldOpenProductPage: Boolean,
    ) {
        ThirdPartyRecommendTrackingTool().trackClick(
            productCardViewInfo,
            trackingInfo,
        )
        if (shouldOpenProductPage) {
            openProductPage(productCardViewInfo.salePageId)
        }
    }

    fun openProductPage(salePageId: Int) {
        NyRouteDestinations.toProductPage(salePageId).navigate(activity)
    }

    private fun showProductFilter(@Suppress("UNUSED_PARAMETER") view: View) {
        SalePageBottomSheetDialogFragment().show(childFragmentManager, "ProductFilter")
    }

    private fun showCategoryBottomSheet(categoryId: Int) {
        val categoryBottomSheetDialogFragment = CategoryBottomSheetDialogFragment()
        // The chosen tree item leads to navigateToCategory.
        categoryBottomSheetDialogFragment.setOnCategorySelectedListener { category -> navigateToCategory(category) }

        val bundle = Bundle()
        bundle.putInt("key.category.tree.selected.id", categoryId)
        // The sheet receives the presenter's category tree alongside the selected id.
        bundle.putParcelable("key.category.tree", presenter.getCategoryTree())
        categoryBottomSheetDialogFragment.setArguments(bundle)

        // Shown on the activity's fragment manager, not on childFragmentManager.
        categoryBottomSheetDialogFragment.show(
            requireActivity().supportFragmentManager,
            "SalePageListCategory",
        )
    }

    private fun navigateToCategory(category: CategoryTreeItem) {
        // Its arguments differ from newInstanceFromMainTab's only in the last flag, which is false
        // here.
        RoutingNavigator(
            NyRouteDestinations.toContentRedirect(
                salePageListDestination(),
                SalePageListFragmentArgs(
                    false,
                    category.categoryId,
                    CategoryType.Shop,
                    null,
                    null,
                    NyConfigV2.getShopId(),
                    false,
                ).toBundle(),
            ),
        ).launch(context)
    }

    private fun showOrderDialog(@Suppress("UNUSED_PARAMETER") view: View) {
        // The selected type is set on the dialog that apply returns, after show has been called.
        OrderBottomSheetDialogFragment(0, isCuratorable).apply {
            setOnOrderItemClickListener(orderByClickListener)
            show(childFragmentManager, "TagOrder")
        }.setSelectedOrderType(presenter.getCurrentOrderBy()?.orderType)
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The share item appears only when the fragment was not opened from the main tab.
        if (!this.hideShareMenu) {
            SalePageListMenuHelper(requireActivity(), menu) {
                onShareClicked()
            }
        }
    }

    private fun onShareClicked() {
        presenter.share()
    }

    /**
     * Delivered on the main thread while registered between onStart and onStop; a null classifier
     * or navigator skips navigation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SalePageHeadClickEvent) {
        NaviClassifierProvider.getClassifier()
            ?.getNavigator(event.getLayoutTemplateData(), NyConfigV2.getCurrency())
            ?.navigate(activity)
    }

    //endregion

    override fun onRefresh() {
        // The spinner stops at once, and paging is reset before reload so that the list starts
        // again from the first page.
        floatingToolboxViewModel.refresh()

        stopRefreshing()
        presenter.resetPaging()
        presenter.reload()
    }

    override fun onLoadMore() {
        presenter.loadNextPage()
    }

    fun initDependencies() {
        // The same data source goes both to the card view model and into the module, so both work
        // from the cards it holds.
        val productCardDataSource = SalePageListMultiProductCardDataSource()

        // Without a context, no view model is created and productCardViewModel stays null.
        context?.let {
            val factory = ProductCardViewModelFactory(it, productCardDataSource)
            productCardViewModel = ViewModelProvider(this, factory).get(ProductCardViewModel::class.java)
            productCardDataSource.setPageName(it.getString(R.string.fa_sale_page_category))
            productCardDataSource.setCardStyle(ProductCardConfig(requireContext()).getCardStyle())
        }

        // Each recommendation repository is keyed by the category id as a string.
        DaggerSalePageListComponent.builder().salePageListModule(
            SalePageListModule(
                this,
                parentCategoryId,
                categoryId,
                orderBy,
                productCardDataSource,
                ProductCardConfig(requireContext()),
                SalePageListRecommendARepo(requireContext(), categoryId.toString()),
                SalePageListRecommendBRepo(requireContext(), categoryId.toString()),
                SalePageListRecommendCRepo(requireContext(), categoryId.toString()),
            ),
        ).build().inject(this)
    }

    override fun onFilterOptionSelected(filter: SelectedSalePageListFilterOption) {
        presenter.applyFilterOption(filter)
    }

    fun parseArguments() {
        // requireArguments throws if the fragment was created without arguments.
        val args = SalePageListFragmentArgs.fromBundle(requireArguments())

        categoryId = args.categoryId
        parentCategoryId = args.parentCategoryId
        listMode = args.listMode
        orderBy = OrderByEnum.getByOrderType(args.orderBy)
        hideShareMenu = args.fromMainTab
        // A null filter argument keeps the default empty one.
        productFilterArgument = args.filterArguments ?: productFilterArgument
    }

    companion object {
        @JvmField
        val TAG: String = SalePageListFragment::class.java.simpleName

        @JvmStatic
        fun newInstanceFromMainTab(categoryId: Int, catType: CategoryType): SalePageListFragment {
            val listFragment = SalePageListFragment()
            val args = SalePageListFragmentArgs(
                false,
                categoryId,
                catType,
                null,
                null,
                NyConfigV2.getShopId(),
                true,
            )
            listFragment.arguments = args.toBundle()
            return listFragment
        }

        //region set List mode：
        private fun setListMode(fragment: SalePageListFragment, mode: SalePageListMode) {
            fragment.recyclerView.removeItemDecoration(fragment.decoration)
            fragment.recyclerView.invalidateItemDecorations()
            fragment.decoration = SpacesItemDecoration()
            fragment.configureDecoration(fragment.decoration, mode)
            fragment.decoration.setHasHeader(fragment.hasHeader)
            fragment.recyclerView.addItemDecoration(fragment.decoration)

            // LARGE maps to ListMode.b and LARGE rows, and GRID maps to ListMode.s and GRID; every
            // other mode maps to ListMode.l and LIST. The span lookup reads listMode on each
            // layout, for example giving two cards per row after GRID.
            val viewType: ViewType = when (mode) {
                SalePageListMode.LARGE -> {
                    fragment.listMode = ListMode.b
                    ViewType.LARGE
                }
                SalePageListMode.GRID -> {
                    fragment.listMode = ListMode.s
                    ViewType.GRID
                }
                else -> {
                    fragment.listMode = ListMode.l
                    ViewType.LIST
                }
            }
            fragment.categoryAdapter.setViewType(viewType)
        }
        //endregion

        private fun View.setViewVisible(visible: Boolean) {
            this.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
