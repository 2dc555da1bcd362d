/*
 * Shows search results for one keyword as a paged product-card list, backed by a
 * SearchResultViewModel shared across the host activity. newInstance packs the arguments, onAttach
 * reads them and initializes the view model, onCreateView inflates and wires the views, and
 * onActivityCreated registers the observers that drive everything else. The first query-options
 * emission starts the initial search, and later ones clear the list and search again. A load-more
 * result appends cards to the adapter. A fresh result either shows the list with its count or
 * shows an empty layout with hot-suggest tags and recommended products.
 */
package com.torlanix.search.result

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.torlanix.TorlaNixApp
import com.torlanix.R
import com.torlanix.ads.google.NyGoogleAdManagerPrefs
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.DebugPrefs
import com.torlanix.base.enumator.IOrderByEnum
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.router.args.toProductPage
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.custom.NyBottomSheetDialogFragment
import com.torlanix.base.views.custom.appendWithSpan
import com.torlanix.category.OrderListItemClickListener
import com.torlanix.category.SalePageListMode
import com.torlanix.category.SearchOrderByEnum
import com.torlanix.category.decoration.SpacesItemDecoration
import com.torlanix.category.newcategory.RadioBannerV2
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3
import com.torlanix.category.salepagetoolbarcontroller.TabBarController
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.shared.preferences.AppSettingPrefs
import com.torlanix.core.ui.UnitConverter
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.floatingtoolbox.viewmodel.FloatingToolboxViewModel
import com.torlanix.graphql.PagingOutput
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.OnSalePageListItemClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.search.SearchPageRecommendARepo
import com.torlanix.search.SearchRepo
import com.torlanix.search.SearchResultPageRecommendARepo
import com.torlanix.search.createSearchSource
import com.torlanix.search.result.filter.SearchFilterBottomSheetDialogFragment
import com.torlanix.search.result.orderv2.OrderBottomSheetDialogFragment
import com.torlanix.theme.setThemedContent
import com.torlanix.thirdpartyrecommend.ui.RecommendProductLoading
import com.torlanix.ui.SearchResultMode
import com.torlanix.ui.StackLayout
import com.torlanix.ui.TripleLayoutRecyclerView
import com.torlanix.utils.ActivityNavUtils

/**
 * Implements Loadable so NewLoadMoreScrollListener can call loadMore, and OnScrollToTopListener so
 * the floating toolbox can ask for scrollToTop.
 */
class SearchResultFragment : PullToRefreshFragmentV3(),
    NewLoadMoreScrollListener.Loadable,
    OnScrollToTopListener {

    /**
     * Assigned in onCreateView before any lazy view below is read. Each lazy property looks its
     * view up in this root on first access and keeps that reference afterwards.
     */
    private lateinit var root: View

    // MVVM ViewModel
    val searchViewModel: SearchResultViewModel by activityViewModels { createSearchViewModelFactory(this) }

    /**
     * Remembered so onStart and showSearchResults can re-check the matching radio banner option;
     * updated only in applyListMode.
     */
    private var listMode: ListMode = ListMode.GRID

    /**
     * Mirrors the view model's order-by value once setupClickListeners observes it. While null,
     * the order sheet preselects an empty type and showSalePages arranges by DEFAULT.
     */
    private var selectedOrderBy: SearchOrderByEnum? = null

    override fun getElevation() = Elevation.LevelZero

    val mainLayout: View by lazy { root.findViewById(R.id.salepage_list_main_layout) }

    val emptyLayout: ConstraintLayout by lazy { root.findViewById(R.id.empty_layout) }

    val shopBrandBottom: RelativeLayout by lazy { root.findViewById(R.id.shop_brand_bottom) }

    val poweredBySmartTag: TextView by lazy {
        root.findViewById(R.id.search_empty_powered_by_smart_tag)
    }

    val radioBanner: RadioBannerV2 by lazy { root.findViewById(R.id.salepage_list_radiogroup) }

    private val progressBar: ProgressBar by lazy { root.findViewById(R.id.progressbar) }

    private var loadMoreListener: NewLoadMoreScrollListener? = null

    private val recyclerView: TripleLayoutRecyclerView by lazy { root.findViewById(R.id.recyclerview) }

    private val tabBar: LinearLayout by lazy { root.findViewById(R.id.salepage_list_tabbar) }

    val hotSuggestLayout: View by lazy { root.findViewById(R.id.search_hotsuggest_layout) }

    val hotSuggestView: StackLayout by lazy { root.findViewById(R.id.search_hotsuggest_view) }

    private val filterButton: LinearLayout by lazy { root.findViewById(R.id.salepage_list_filter_button) }

    private val filterButtonText: TextView by lazy { root.findViewById(R.id.salepage_list_filter_button_text) }

    private val orderByButton: LinearLayout by lazy { root.findViewById(R.id.salepage_list_orderby_button) }

    private val orderByButtonText: TextView by lazy { root.findViewById(R.id.salepage_list_orderby_button_text) }

    val filterLayout: ViewGroup by lazy { root.findViewById(R.id.salepage_list_filter_layout) }

    val countFixedView: View by lazy { root.findViewById(R.id.search_count_fixed_view) }

    val countTitle: TextView by lazy {
        root.findViewById(R.id.salepage_list_count_title)
    }

    val smartTagProvider: TextView by lazy { root.findViewById(R.id.salepage_list_smart_tag_provider) }

    val recommendProducts: ComposeView by lazy { root.findViewById(R.id.recommend_products) }

    private val floatingToolbox: FloatingToolbox by lazy { root.findViewById(R.id.search_floating_toolbox) }

    private var itemDecoration: SpacesItemDecoration? = null

    val adapter: SalePageCategoryAdapterV3 by lazy { SalePageCategoryAdapterV3(this, this) }

    /**
     * Filled in onAttach from the arguments, with "" when the key is absent, and passed to search
     * tracking.
     */
    private lateinit var searchType: String

    /**
     * The same instance feeds the product-card view model factory and the SearchRepo built in
     * createSearchViewModelFactory, so cards stored by showSalePages are visible to both.
     */
    private val dataSource = DefaultProductCardDataSource()

    private val productCardViewModel: ProductCardViewModel by viewModels {
        ProductCardViewModelFactory(requireContext(), dataSource)
    }

    private val floatingToolboxViewModel by viewModels<FloatingToolboxViewModel>()

    val debugPrefs: DebugPrefs by lazy {
        DebugPrefs(requireContext())
    }

    /**
     * Each hot-suggest tag is a TextView, and its displayed text becomes the keyword of a new
     * search.
     */
    private val searchTagClickListener = View.OnClickListener { v: View ->
        ActivityNavUtils.navigateToSearchResult(
            context,
            (v as TextView).text.toString(),
            false,
            null, null, false
        )
    }

    /**
     * Maps the picked item to SearchOrderByEnum by its toString name, so valueOf throws
     * IllegalArgumentException when no constant matches. It then relabels the button, stores and
     * tracks the order, and reloads results in that order.
     */
    private val orderClickListener = OrderListItemClickListener { item: IOrderByEnum ->
        val selected = SearchOrderByEnum.valueOf(item.toString())
        orderByButtonText.text = getString(selected.resourceId)
        searchViewModel.setOrderBy(selected)
        searchViewModel.trackOrderBy(selected.orderType, getString(com.torlanix.module.base.R.string.fa_search))
        onRefresh()
    }

    /**
     * Observers are registered here with viewLifecycleOwner, which exists because onCreateView has
     * already run.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeViewModel()
        val controller = TabBarController(
            tabBar,
            UnitConverter.getDimensionPx(requireContext(), com.torlanix.module.base.R.dimen.salepage_list_tabbar_height),
            0
        )
        // The load-more listener pages through results via loadMore and uses the tab-bar
        // controller, built with the tab bar height, on scroll.
        loadMoreListener = NewLoadMoreScrollListener(this, controller)
        recyclerView.setOnScrollListener(NewPauseOnScrollListener(loadMoreListener))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Activity) {
            // Pan mode moves the window when the soft keyboard opens instead of resizing this
            // layout.
            context.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        //////// parse field
        searchType = arguments?.getString("com.torlanix.extra.searchType") ?: ""

        //////// init field
        itemDecoration = SpacesItemDecoration().also {
            // 56dp is converted with the app display metrics, for example to about 168 px at
            // density 3.0. applyListMode later replaces this decoration entirely.
            it.setTopOffset(UnitConverter.dpToPx(56f, TorlaNixApp.getAppResources().displayMetrics))
        }

        // The view model is initialized only when the argument parcel is present.
        arguments?.getParcelable<SearchResultFragmentArgument>("com.torlanix.search.result.ARG")?.let {
            searchViewModel.initialize(it, ProductCardConfig(context))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container. root is set first so the lazy views used
        // inside this block can resolve.
        return inflater.inflate(R.layout.search_list_main, container, false).apply {
            this@SearchResultFragment.root = this
            // A radio banner tap rebuilds the decoration, span count and adapter view type through
            // applyListMode.
            radioBanner.setRadioBannerOnClickListener { mode: SalePageListMode ->
                setListMode(mode)
            }

            // init layout manager
            this@SearchResultFragment.recyclerView.layoutManager = GridLayoutManager(activity, 2)

            // set RecyclerView data source
            dataSource.setScreenName(getString(com.torlanix.module.base.R.string.fa_search))
            dataSource.setMode(SearchResultMode())

            val config = ProductCardConfig(requireContext()).getCardStyle()
            dataSource.setCardStyle(config)

            // set RecyclerView adapter
            adapter.setOnItemClickListener(object : OnSalePageListItemClickListener {
                override fun onItemClick(info: ProductCardSalePageInfo, index: Int) {
                    // Positions 0 to 3 send the first analytics event and every later position
                    // sends the other. For example, the card at index 2 counts as a top-four click
                    // and index 4 does not.
                    when {
                        index < 4 -> searchViewModel.sendGaEvent(
                            getString(com.torlanix.module.base.R.string.ga_category_search),
                            getString(com.torlanix.module.base.R.string.ga_action_click_4),
                            getString(com.torlanix.module.base.R.string.ga_label_sale_click_search_4)
                        )
                        else -> searchViewModel.sendGaEvent(
                            getString(com.torlanix.module.base.R.string.ga_category_search),
                            getString(com.torlanix.module.base.R.string.ga_action_click_other),
                            getString(com.torlanix.module.base.R.string.ga_label_ga_label_sale_click_search_other)
                        )
                    }

                    // Opens the product page, tagging the visit with a search source built from
                    // the current keyword.
                    NyRouteDestinations
                        .toProductPage(
                            info.salePageId,
                            null,
                            entrySource = "Normal",
                            searchSource = createSearchSource(searchViewModel.getSearchKeyword().value)
                        )
                        .navigate(getActivity())
                }
            })
            recyclerView.adapter = adapter

            // init swipe refresh layout
            setSwipeRefreshLayout(this.findViewById(R.id.ptr_layout))
            // The override sets the spinner offset before calling super.
            setupRefreshLayout()
            recyclerView.setTabBar(tabBar)
            recyclerView.setBackgroundColor(requireContext().getColor(com.torlanix.module.base.R.color.cms_color_white))
            // The category tree bar from the shared layout is hidden on this screen.
            this.findViewById<View>(R.id.salepage_category_tree_bar).visibility = View.GONE

            setupClickListeners()

            // Raises the filter/order bar to LevelOne while the fragment itself uses LevelZero.
            Elevation.elevate(filterLayout, Elevation.LevelOne)
        }
    }

    /**
     * Hides the empty-state views, clears the adapter and resets paging before searching, so old
     * cards never mix with the new first page.
     */
    override fun onRefresh() {
        hideEmptyLayout()
        poweredBySmartTag.visibility = View.GONE
        hotSuggestLayout.visibility = View.GONE
        clearSalePages()
        searchViewModel.search(isSearchByPartNumber = readSearchByPartNumber())
    }

    override fun setupRefreshLayout() {
        getSwipeRefreshLayout()?.apply {
            // The spinner's end position is set 70dp from the top instead of its default.
            this.setProgressViewOffset(false, 0, UnitConverter.dpToPx(70f, TorlaNixApp.getAppResources().displayMetrics))
        }
        super.setupRefreshLayout()
    }

    override fun onResume() {
        super.onResume()
        floatingToolboxViewModel.refresh()
        searchViewModel.onPageResume()
    }

    override fun onStart() {
        super.onStart()
        // Re-checks the banner option from listMode so it matches the current layout after the
        // view is rebuilt.
        radioBanner.setCheckedMode(listMode)
    }

    private fun readSearchByPartNumber(): Boolean {
        // Reads false when the arguments or the key are missing.
        return arguments?.getBoolean("com.torlanix.extra.isSearchByPartNumber") ?: false
    }

    private fun observeViewModel() {
        // A change in restricted products refreshes how existing cards render.
        RestrictedProduct.getRestrictedChangedLiveData().observe(viewLifecycleOwner) { _: Boolean? ->
            productCardViewModel.refresh()
        }

        searchViewModel.getSalePageItems().observe(viewLifecycleOwner) { items -> this@SearchResultFragment.dataSource.setSalePageItems(items) }

        // The first emission, before any search has started, runs the initial search with progress
        // shown, weight 0.8 and a fresh tracking id, and also fetches extras. Any later emission
        // updates the locale and refreshes.
        searchViewModel.getQueryOptions().observe(viewLifecycleOwner) { _ ->
            if (!searchViewModel.isSearchStarted()) {
                progressBar.visibility = View.VISIBLE
                searchViewModel.setSearchWeight(0.8)

                searchViewModel.setLoading(true)

                // GA
                val searchId = IdManager.generateId()
                AnalyticsManager.getInstance()
                    .trackFacebookSearch(context, searchType, searchId)
                searchViewModel.trackSearch(searchType, searchId)

                // search api
                searchViewModel.search(isSearchByPartNumber = readSearchByPartNumber())
                searchViewModel.fetchSearchExtras(readSearchByPartNumber())
                // Skips the locale update and onRefresh, which would otherwise clear the list and
                // search a second time.
                return@observe
            }
            searchViewModel.setLocale(NyLocaleConfig(root.context).getLocale())
            onRefresh()
        }

        searchViewModel.getFilterCount().observe(viewLifecycleOwner) { count ->
            updateFilterCount(count!!, root.context)
        }

        // The result is handled only while a swipe layout is set, but the main layout is made
        // visible either way.
        searchViewModel.getSearchResult().observe(viewLifecycleOwner) { data ->
            getSwipeRefreshLayout()?.let { layout ->
                layout.isRefreshing = false
                progressBar.visibility = View.GONE
                // A load-more result is appended to the current list. Any other result replaces
                // the screen state through showSearchResults.
                if (data.isLoadMore) {
                    // next page of the same search
                    showSalePages(data.salePages)
                } else {
                    showSearchResults(data.salePages, data.paging, layout, data.copyrightNotice, data.provider)
                }
            }
            mainLayout.visibility = View.VISIBLE
        }
        searchViewModel.getHotSuggestions().observe(viewLifecycleOwner) { hotSuggest ->
            progressBar.visibility = View.GONE
            showHotSuggestTags(hotSuggest)
        }

        // Only error type 1 is handled: the search is reset and the empty layout replaces the
        // list. Other values and null are ignored.
        searchViewModel.getErrorType().observe(viewLifecycleOwner) { errorType ->
            if (errorType != null && errorType == 1) {
                searchViewModel.resetSearch()
                showEmptyLayout()
                getSwipeRefreshLayout()?.visibility = View.GONE
            }
        }

        // The title is the resource string followed directly by the keyword, with no separator
        // added here.
        searchViewModel.getSearchKeyword().observe(viewLifecycleOwner) { text -> this.setToolbarTitle(getString(R.string.search_salepage_title) + text) }

        searchViewModel.getRecommendLoadingEvent().observe(viewLifecycleOwner) { _ ->
            recommendProducts.apply {
                // The dispose-on-view-tree strategy is set only when a lifecycle owner is attached
                // to the view tree.
                if (findViewTreeLifecycleOwner() != null) {
                    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                }

                visibility = View.VISIBLE
                setThemedContent {
                    RecommendProductLoading()
                }
            }
        }

        // An empty product list hides the compose area, which also removes a loading placeholder
        // shown earlier. Analytics are sent only when there are products.
        searchViewModel.getRecommendProducts().observe(viewLifecycleOwner) { data ->
            productCardViewModel.refresh()

            recommendProducts.apply {
                if (findViewTreeLifecycleOwner() != null) {
                    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                }

                val recommendProducts = data.products
                if (recommendProducts.isEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setThemedContent {
                        RecommendContent(data)
                    }
                }
            }

            val recommendProducts = data.products
            if (recommendProducts.isNotEmpty()) {
                val analyticsManager = AnalyticsManager.getInstance()
                analyticsManager.trackRecommendProducts(data)
            }
        }
    }

    /**
     * Called by the load-more scroll listener. The next page comes back through getSearchResult
     * with isLoadMore set.
     */
    override fun loadMore() {
        searchViewModel.fetchSalePages(FetchSalePageItemType.LOAD_MORE, readSearchByPartNumber())
    }

    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * Setting up floating toolbox
         */
        val scrollDetector = ScrollDetector(floatingToolbox)
        // The detector reacts to scrolling of the result list for the floating toolbox, whose
        // scroll-to-top action calls back into scrollToTop.
        scrollDetector.attachScrollableView(recyclerView)
        floatingToolbox.setOnScrollToTopListener(this)

        floatingToolbox.bind(floatingToolboxViewModel, viewLifecycleOwner)
    }

    /**
     * Resetting the load-more listener lets paging start over after the adapter is emptied. The
     * safe call skips the reset when the listener has not been created yet.
     */
    fun clearSalePages() {
        adapter.clear()
        loadMoreListener?.reset()
    }

    fun updateFilterCount(count: Int, context: Context) {
        // From 1 to 99 the label shows the number through the brackets string, and from 100 up it
        // shows "99+"; both use the theme color. Zero or less shows the plain label in
        // cms_color_black_20. For example, 100 shows "99+".
        if (count in 1 until 100) {
            val text = (
                context
                    .getString(R.string.search_filter) + context
                    .getString(
                        com.torlanix.module.base.R.string.brackets,
                        count.toString()
                    )
                )

            filterButtonText.text = text
            filterButtonText.setTextColor(CmsColor.getInstance().getThemeColor())
        } else if (count >= 100) {
            val text = (
                context
                    .getString(R.string.search_filter) + context
                    .getString(
                        com.torlanix.module.base.R.string.brackets,
                        "99+"
                    )
                )

            filterButtonText.text = text
            filterButtonText.setTextColor(CmsColor.getInstance().getThemeColor())
        } else {
            filterButtonText.text = context.getString(R.string.search_filter)
            filterButtonText.setTextColor(context.getColor(com.torlanix.module.base.R.color.cms_color_black_20))
        }
    }

    fun setupClickListeners() {
        filterButton.setOnClickListener {
            val fragment: NyBottomSheetDialogFragment = SearchFilterBottomSheetDialogFragment()
            // The filter sheet is hosted by the child fragment manager under the tag "TagFilter".
            fragment.show(childFragmentManager, "TagFilter")
        }
        orderByButton.setOnClickListener {
            val sheet = OrderBottomSheetDialogFragment(1, false)
            sheet.setOnOrderItemClickListener(orderClickListener)
            sheet.show(childFragmentManager, "TagOrder")
            // Preselects the current order type after showing the sheet, or an empty string when
            // none is set yet.
            sheet.setSelectedOrderType(selectedOrderBy?.orderType ?: "")
        }
        // Keeps selectedOrderBy and the button label in step with the view model, including
        // changes made outside the order sheet.
        searchViewModel.getOrderBy().observe(viewLifecycleOwner) { order ->
            selectedOrderBy = order
            orderByButtonText.text = getString(order.resourceId)
        }
    }

    fun showSearchResults(
        salePages: List<ProductCardEntity>,
        paging: PagingOutput,
        swipeRefreshLayout: SwipeRefreshLayout,
        copyrightNotice: String,
        provider: String
    ) {
        searchViewModel.setLoading(false)
        shopBrandBottom.visibility = View.VISIBLE
        if (!salePages.isNullOrEmpty()) {
            swipeRefreshLayout.visibility = View.VISIBLE
            val content = recyclerView
            content.setHasHeaderPicture(true)
            itemDecoration?.setHasHeader(true)
            // The paging total is the whole result count, not the size of this page, and goes to
            // both the title and the adapter.
            showSalePageCount(paging.totalCount)
            adapter.setTotalCount(paging.totalCount)
            showSalePages(salePages)

            hotSuggestLayout.visibility = View.GONE
            hideEmptyLayout()
            poweredBySmartTag.visibility = View.GONE
            countFixedView.visibility = View.VISIBLE

            if (copyrightNotice.isEmpty()) {
                smartTagProvider.visibility = View.GONE
            } else {
                smartTagProvider.visibility = View.VISIBLE
                smartTagProvider.text = copyrightNotice
            }
            showSmartTagProvider(provider)
        } else {
            swipeRefreshLayout.visibility = View.GONE
            hotSuggestLayout.visibility = View.VISIBLE
            countFixedView.visibility = View.GONE
            showEmptyLayout()
            if (copyrightNotice.isEmpty()) {
                poweredBySmartTag.visibility = View.GONE
            } else {
                poweredBySmartTag.visibility = View.VISIBLE
                poweredBySmartTag.text = copyrightNotice
            }
            showSmartTagProvider(provider)
            // Recommendations are requested only for an empty result; they arrive through the
            // recommend loading and products observers.
            searchViewModel.loadRecommendProducts()
        }
        radioBanner.setCheckedMode(listMode)
    }

    private fun setToolbarTitle(title: String) {
        setActionBarTitle(title)
    }

    companion object {
        private fun createSearchViewModelFactory(fragment: SearchResultFragment): ViewModelProvider.Factory {
            // Reads the fragment's context, so the view model must first be requested while the
            // fragment is attached.
            val application = fragment.context?.applicationContext as Application
            val repo = SearchRepo(
                fragment.dataSource,
                SearchPageRecommendARepo(fragment.requireContext()),
                SearchResultPageRecommendARepo(fragment.requireContext()),
                AppSettingPrefs(fragment.requireContext()),
                NyGoogleAdManagerPrefs(fragment.requireContext()),
            )
            return SearchResultViewModelFactory(application, repo)
        }

        /**
         * Null shipping and category become empty strings in the parcel. searchType is stored as
         * given and read back as "" in onAttach when null. The keys must match those read in
         * onAttach and readSearchByPartNumber.
         */
        fun newInstance(
            searchWord: String,
            searchType: String?,
            shippingType: String?,
            categoryId: String?,
            isSearchByPartNumber: Boolean = false
        ): SearchResultFragment {
            val fragment = SearchResultFragment()
            val bundle = Bundle()
            val shipping = shippingType ?: ""
            val category = categoryId ?: ""
            bundle.putParcelable(
                "com.torlanix.search.result.ARG",
                SearchResultFragmentArgument(searchWord, category, shippingType = shipping)
            )
            bundle.putString("com.torlanix.extra.searchType", searchType)
            bundle.putBoolean("com.torlanix.extra.isSearchByPartNumber", isSearchByPartNumber)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun showEmptyLayout() {
        emptyLayout.visibility = View.VISIBLE
    }

    private fun hideEmptyLayout() {
        emptyLayout.visibility = View.GONE
    }

    /**
     * Builds the count title as head text, then the number, then end text. The head and end use
     * cms_color_black_20 and the number uses a literal color; for 42 the middle span is "42".
     */
    fun showSalePageCount(count: Int) {
        // init count fixed view
        countFixedView.setBackgroundColor(
            requireContext().getColor(com.torlanix.module.base.R.color.cms_color_white)
        )
        // init count title
        val resource: Resources = resources
        val LAYOUT_GAP_OFFSET: String = resource.getString(R.string.search_salepage_count_head)
        val COLOR_BLACK = ForegroundColorSpan(
            resources.getColor(
                com.torlanix.module.base.R.color.cms_color_black_20,
                null
            )
        )
        val str: SpannableStringBuilder = SpannableStringBuilder()
            .appendWithSpan(LAYOUT_GAP_OFFSET, COLOR_BLACK)
            .appendWithSpan(count.toString(), ForegroundColorSpan(Color.parseColor("#ff5353")))
        val LAYOUT_GAP_OFFSET2: String = resource.getString(R.string.search_salepage_count_end)
        val str2 = str.appendWithSpan(
            LAYOUT_GAP_OFFSET2,
            ForegroundColorSpan(
                resources.getColor(
                    com.torlanix.module.base.R.color.cms_color_black_20,
                    null
                )
            )
        )
        countTitle.text = str2
    }

    /**
     * Old tags are removed first so a repeated emission does not stack duplicates. Each tag shares
     * one layout params object, shows on a single line ellipsized at the end, and starts a new
     * search when tapped.
     */
    fun showHotSuggestTags(data: List<String>) {
        hotSuggestView.removeAllViews()
        if (data.isEmpty()) {
            hotSuggestLayout.visibility = View.GONE
        } else {
            hotSuggestLayout.visibility = View.VISIBLE
            val layoutParams = StackLayout.LayoutParams(
                StackLayout.LayoutParams.WRAP_CONTENT,
                StackLayout.LayoutParams.WRAP_CONTENT
            )
            val textColor = CmsColor.getInstance().getTagTextColor()
            for (suggest in data) {
                val suggestTextView = TextView(context).apply {
                    text = suggest
                    setLayoutParams(layoutParams)
                    setBackgroundResource(R.drawable.search_hot_suggest_tag)
                    setTextColor(textColor)
                    textSize = 13f
                    setOnClickListener(searchTagClickListener)
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.END
                }
                hotSuggestView.addView(suggestTextView)
            }
        }
    }

    fun setListMode(mode: SalePageListMode) {
        applyListMode(mode)
    }

    /**
     * Each card is stored in the data source map by salePageId, so a repeated id overwrites the
     * earlier entry. When enabled in config, cards are arranged by the selected order, or DEFAULT,
     * before being appended.
     */
    fun showSalePages(salePages: List<ProductCardEntity>) {
        salePages.forEach {
            dataSource.getProductCardMap().put(it.salePageId, it)
        }
        productCardViewModel.refresh()
        val filteredSalePages = if (NyConfigV2.isArrangeSalePagesEnabled()) {
            productCardViewModel.arrangeSalePages(salePages, selectedOrderBy ?: SearchOrderByEnum.DEFAULT)
        } else salePages
        adapter.addProductCards(filteredSalePages)
    }

    /**
     * The provider name is shown as a toast only when it is non-empty and debug mode is on.
     * Otherwise nothing is shown.
     */
    fun showSmartTagProvider(provider: String) {
        if (provider.isNotEmpty()) {
            if (debugPrefs.isDebugMode()) {
                context?.let { ContextUtils.showToast(it, provider) }
            }
        }
    }

    /**
     * The top offset comes from the tab bar height dimension and is null when the fragment has no
     * context.
     */
    private fun configureDecoration(decoration: SpacesItemDecoration, mode: SalePageListMode) {
        decoration.setListMode(mode)
        decoration.setSpace(com.torlanix.module.base.R.dimen.xsmall_space)
        decoration.setHasHeader(true)
        decoration.setTopOffset(
            context?.resources?.getDimension(com.torlanix.module.base.R.dimen.salepage_list_tabbar_height)?.toInt()
        )
    }

    /**
     * Returns early while no decoration exists, which is the case before onAttach. Otherwise it
     * swaps in a fresh decoration for the mode. GRID uses two columns, while LARGE and every other
     * mode use one, and listMode is updated for onStart.
     */
    fun applyListMode(mode: SalePageListMode) {
        val oldDecoration = itemDecoration ?: return
        recyclerView.removeItemDecoration(oldDecoration)
        recyclerView.invalidateItemDecorations()

        val decoration = SpacesItemDecoration().also { configureDecoration(it, mode) }
        itemDecoration = decoration
        recyclerView.addItemDecoration(decoration)
        val viewType = when (mode) {
            SalePageListMode.GRID -> {
                recyclerView.setViewSpan(2)
                listMode = ListMode.GRID
                SalePageCategoryAdapterV3.ViewType.GRID
            }
            SalePageListMode.LARGE -> {
                recyclerView.setViewSpan(1)
                listMode = ListMode.LARGE
                SalePageCategoryAdapterV3.ViewType.LARGE
            }
            else -> {
                recyclerView.setViewSpan(1)
                listMode = ListMode.LIST
                SalePageCategoryAdapterV3.ViewType.LIST
            }
        }
        adapter.setViewType(viewType)
    }
}
