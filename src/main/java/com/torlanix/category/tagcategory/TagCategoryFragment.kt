/*
 * Shows the sale pages that match a set of tag keys, which it reads from the fragment arguments,
 * in a two-span grid whose item width follows the chosen list mode. onCreateView inflates root,
 * fills tagKeys, builds the adapter and the list, and subscribes to TagCategoryViewModel; those
 * observers push items and recommendation blocks into TagCategoryAdapter and ask
 * ProductCardViewModel to refresh its cards. Both view models are given the same
 * DefaultProductCardDataSource. User input goes back to the view model: sort order, list mode,
 * pull-to-refresh, paging through the load-more listener, and share requests. Shared links come
 * back as LiveData and open the share sheet.
 */
package com.torlanix.category.tagcategory

import android.app.Activity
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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.cpdl.AnalyticsInfo
import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.menu.MenuEnum
import com.torlanix.base.menu.MenuItemUtils
import com.torlanix.base.menu.shareview.ShareActionProvider
import com.torlanix.base.router.args.toProductPage
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.branding.BrandingHelper
import com.torlanix.category.OrderByEnum
import com.torlanix.category.SalePageListMode
import com.torlanix.category.newcategory.RadioBannerV2
import com.torlanix.category.ui.SmartTagView
import com.torlanix.floatingtoolbox.FloatingToolboxOwner
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.floatingtoolbox.viewmodel.FloatingToolboxViewModel
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.OnSalePageListItemClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.search.result.orderv2.OrderBottomSheetDialogFragment
import com.torlanix.share.NyShare
import com.torlanix.share.ShareableV2
import com.torlanix.thirdpartyrecommend.ThirdPartyRecommendTrackingTool
import com.torlanix.ui.TagCategoryMode
import com.torlanix.ui.TripleLayoutRecyclerView
import com.torlanix.utils.ContentDescriptionUtils
import com.torlanix.views.TorlanixEmptyView

/**
 * Shows list of salepages for tags.
 */
class TagCategoryFragment : PullToRefreshFragmentV3(), FloatingToolboxOwner, NewLoadMoreScrollListener.Loadable, OnScrollToTopListener {

    /**
     * Inflated layout, assigned at the start of onCreateView; every view getter below reads it.
     */
    lateinit var root: View

    /**
     * These lookups run against whatever root holds at each access, so none may be read
     * before onCreateView assigns root.
     */
    private val emptyView get() = root.findViewById<TorlanixEmptyView>(com.torlanix.R.id.empty_view)
    private val filterButton get() = root.findViewById<LinearLayout>(com.torlanix.R.id.salepage_list_filter_button)
    private val floatingToolbox get() = root.findViewById<FloatingToolbox>(com.torlanix.R.id.floating_toolbox)
    val radioBanner get() = root.findViewById<RadioBannerV2>(com.torlanix.R.id.salepage_list_radiogroup)
    val orderByButton get() = root.findViewById<LinearLayout>(com.torlanix.R.id.salepage_list_orderby_button)
    val orderByButtonText get() = root.findViewById<TextView>(com.torlanix.R.id.salepage_list_orderby_button_text)
    val progressBar get() = root.findViewById<ProgressBar>(com.torlanix.R.id.progressbar)
    val recyclerView get() = root.findViewById<TripleLayoutRecyclerView>(com.torlanix.R.id.recyclerview)
    private val smartTagView get() = root.findViewById<SmartTagView>(com.torlanix.R.id.tag_category_smart_tag_view)
    val swipeRefreshLayout get() = root.findViewById<SwipeRefreshLayout>(com.torlanix.R.id.ptr_layout)

    lateinit var adapter: TagCategoryAdapter
    /**
     * Tag keys from the arguments, refilled on each onCreateView. They are joined with "" for
     * tracking and the share id, and with "," for the share's second parameter, so ["a","b"] gives
     * "ab" and "a,b".
     */
    val tagKeys = mutableListOf<String>()

    /**
     * One decoration instance, so changeListMode can remove the same object it added and the list
     * never holds it twice.
     */
    val itemDecoration by lazy { TagCategoryItemDecoration() }

    /**
     * Set on each share click and read back by the share URL observer to supply the share message.
     */
    lateinit var shareable: ShareableV2

    /**
     * Assigned in setupAdapter; the observers in observeViewModel call it, so setupAdapter has to
     * run before observeViewModel.
     */
    lateinit var productCardViewModel: ProductCardViewModel

    /** Product card data source */
    val productCardDataSource by lazy {
        // Lazy so requireContext runs on first use; the same instance is handed to both the tag
        // category and product card factories.
        DefaultProductCardDataSource().apply {
            setCardMode(TagCategoryMode())
            setCardSetting(ProductCardConfig(requireContext()).getCardSetting())
        }
    }

    /** Tag category view model */
    val viewModel by viewModels<TagCategoryViewModel> {
        // Built on the first access to viewModel, which gets this tagKeys list object; the feature
        // flag falls back to false when there is no context.
        TagCategoryViewModelFactory(
            requireContext(),
            tagKeys,
            productCardDataSource,
            getContext()?.let { ProductCardConfig(it).isFeatureEnabled() } ?: false
        )
    }

    /**
     * Refreshed on every resume and bound to the toolbox in onViewCreated.
     */
    private val floatingToolboxViewModel by viewModels<FloatingToolboxViewModel>()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is never called and no share item is added.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val menuItem = MenuItemUtils.addMenuItem(activity as Activity, menu, MenuEnum.Share)

        (menuItem.actionProvider as ShareActionProvider).setOnShareClickListener {
            // createLink runs to completion on the calling thread through runBlocking before the
            // parameters are built; the resulting URL arrives later through getShareUrl.
            shareable = ShareableV2.TagCategoryListShareable(tagKeys.joinToString(""), tagKeys.joinToString(","))
            viewModel.createShareLink(DynamicLinkParameters(
                kotlinx.coroutines.runBlocking { shareable.createLink() },
                AnalyticsInfo(getString(R.string.fa_utm_app_sharing), getString(R.string.fa_utm_cpc), getString(R.string.fa_tag_category))))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must come first, since every view getter looks its view up in root.
        root = inflater.inflate(com.torlanix.R.layout.tag_category_fragment, container, false)

        tagKeys.clear()
        // Cleared first so a recreated view does not append duplicates; missing arguments leave
        // the list empty.
        tagKeys.addAll(arguments?.getStringArray("com.torlanix.extra.tagCategoryKey") ?: arrayOf())

        // observeLoadingState is the first access to viewModel, so tagKeys must already be filled;
        // setupAdapter comes before observeViewModel because the observers use adapter and
        // productCardViewModel.
        observeLoadingState()
        setupAdapter()
        setupRecyclerView()
        setupOrderByButton()

        setSwipeRefreshLayout(swipeRefreshLayout)

        setupSwipeRefreshLayout()

        setupActionBar()

        observeViewModel()

        // Lets the toolbox react to list scrolling; its scroll-to-top button calls back into
        // onScrollToTop.
        ScrollDetector(floatingToolbox).attachScrollableView(recyclerView)
        floatingToolbox.setOnScrollToTopListener(this)

        // Only the view model's list mode is set here; the list changes when the getListMode
        // observer maps the value back and calls changeListMode.
        radioBanner.setRadioBannerOnClickListener { mode ->
            when (mode) {
                SalePageListMode.LARGE -> viewModel.setListMode(ListMode.b)
                SalePageListMode.GRID -> viewModel.setListMode(ListMode.s)
                SalePageListMode.LIST -> viewModel.setListMode(ListMode.l)
            }
        }

        smartTagView.setTrackingScreenName(getContext()?.getString(R.string.fa_tag_category), null)
        smartTagView.setCurrentLook(tagKeys)

        return root
    }

    override fun onStart() {
        super.onStart()

        // On every start the banner marks ListMode.s as checked, which the mappings here pair with
        // GRID.
        radioBanner.setCheckedMode(ListMode.s)
    }

    override fun onResume() {
        super.onResume()

        floatingToolboxViewModel.refresh()

        // The page load is tracked with the tag keys joined with no separator.
        AnalyticsManager.getInstance().trackPageLoad(getContext()?.getString(R.string.fa_tag_category), tagKeys.joinToString(""), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has registered every observer, so the first emissions are
        // received.
        viewModel.loadData()

        floatingToolbox.bind(floatingToolboxViewModel, viewLifecycleOwner)
    }

    /**
     * Observes the view model's data.
     */
    fun observeViewModel() {
        // A pull-to-refresh only stops its own spinner when loading ends, and the progress bar is
        // shown only for loads that are not swipe refreshes, so both indicators never show
        // together.
        viewModel.getIsLoading().observe(viewLifecycleOwner, { isLoading ->
            if (swipeRefreshLayout.isRefreshing) {
                if (!isLoading) {
                    swipeRefreshLayout.isRefreshing = false
                }
            } else {
                if (isLoading) {
                    progressBar.visibility = View.VISIBLE
                } else {
                    progressBar.visibility = View.GONE
                }
            }
        })

        viewModel.getListMode().observe(viewLifecycleOwner, { listMode ->
            when (listMode) {
                ListMode.b -> changeListMode(SalePageListMode.LARGE)
                ListMode.s -> changeListMode(SalePageListMode.GRID)
                // Any other ListMode value is ignored and the current layout stays.
                ListMode.l -> changeListMode(SalePageListMode.LIST)
                else -> {
                }
            }
        })

        // load smart tags
        viewModel.getSmartTags().observe(viewLifecycleOwner) { tags ->
            if (!isSwipeRefreshing()) {
                smartTagView.setTags(tags, true)
            }
        }

        viewModel.getShareUrl().observe(viewLifecycleOwner, { shareUrl ->
            shareUrl?.let {
                val nyShare = NyShare.Builder().setUrl(it).setTitle(shareable.getShareMessage())
                nyShare.build().share(requireActivity())
            }
        })

        RestrictedProduct.getRestrictedChangedLiveData().observe(viewLifecycleOwner) {
            // Cards are rebuilt whenever the restricted product state changes.
            productCardViewModel.refreshProductCards()
        }

        viewModel.getInitItems().observe(viewLifecycleOwner) { initItems ->
            productCardViewModel.refreshProductCards()
            // Recommendation A goes in before the item list when the initial result has one.
            initItems.getRecommendA()?.let {
                adapter.setRecommendA(it)
            }
            adapter.setItems(initItems.getItems())
        }

        viewModel.getRecommendA().observe(viewLifecycleOwner) {
            productCardViewModel.refreshProductCards()
            adapter.setRecommendA(it)
            // Recommendation views are tracked only when the block holds at least one product.
            if (it.getRecommendData().products.isNotEmpty()) {
                AnalyticsManager.getInstance().trackRecommendProducts(it.getRecommendData())
            }
        }

        viewModel.getItemsChanged().observe(viewLifecycleOwner) {
            adapter.refreshItems()
        }

        viewModel.getRecommendB().observe(viewLifecycleOwner) {
            productCardViewModel.refreshProductCards()
            adapter.setRecommendB(it)
            // Same rule as recommendation A: only non-empty blocks are tracked.
            if (it.getRecommendData().products.isNotEmpty()) {
                AnalyticsManager.getInstance().trackRecommendProducts(it.getRecommendData())
            }
        }

        viewModel.getOrderByLiveData().observe(viewLifecycleOwner) { orderByEnum ->
            orderByButtonText.text = getString(orderByEnum.resourceId)
        }
    }

    /**
     * Initializes the empty view.
     */
    fun observeLoadingState() {
        // The empty view is initialised before its visibility observer is registered; the observer
        // then switches it and the list between visible and hidden.
        emptyView.initView()
        viewModel.getIsEmpty().observe(viewLifecycleOwner) { isEmpty ->
            if (isEmpty) {
                emptyView.show()
                recyclerView.visibility = View.GONE
            } else {
                emptyView.hide()
                recyclerView.visibility = View.VISIBLE
            }
        }
    }

    fun changeListMode(mode: SalePageListMode) {
        // Removing the decoration before adding it again keeps one copy on the list; its mode and
        // spacing are set afterwards.
        recyclerView.removeItemDecoration(itemDecoration)
        recyclerView.invalidateItemDecorations()
        recyclerView.addItemDecoration(itemDecoration)
        applyDecorationMode(itemDecoration, mode)
        val viewType = when (mode) {
            SalePageListMode.LARGE -> TagCategoryAdapter.ViewType.LARGE
            SalePageListMode.GRID -> TagCategoryAdapter.ViewType.GRID
            SalePageListMode.LIST -> TagCategoryAdapter.ViewType.LIST
        }
        // The span lookup in setupRecyclerView reads this view type, so changing it also changes
        // how many columns normal items take.
        adapter.setViewType(viewType)
    }

    fun setupAdapter() {
        adapter = TagCategoryAdapter(this, this)
        // Every recommendation click is tracked, but the product page opens only when
        // shouldNavigate is true.
        adapter.setOnRecommendItemClickListener { info, trackingInfo, shouldNavigate ->
            ThirdPartyRecommendTrackingTool().track(info, trackingInfo)

            if (shouldNavigate) {
                navigateToSalePage(info.salePageId)
            }
        }
        // A normal item click is tracked as a content select, then opens that item's product page.
        adapter.setOnSalePageListItemClickListener(object : OnSalePageListItemClickListener {
            override fun onItemClick(info: ProductCardSalePageInfo, index: Int) {
                AnalyticsManager.getInstance().trackContentSelect(
                    getContext()?.getString(R.string.fa_product),
                    info.salePageId.toString(),
                    info.title,
                    getContext()?.getString(R.string.fa_tag_category),
                    null,
                    null
                )
                navigateToSalePage(info.salePageId)
            }
        })
        // Scoped to this fragment and fed the same data source as the tag category view model.
        productCardViewModel = ViewModelProvider(
            this,
            ProductCardViewModelFactory(
                requireContext(),
                productCardDataSource
            )
        ).get(ProductCardViewModel::class.java)
    }

    private fun navigateToSalePage(salePageId: Int) {
        NyRouteDestinations.toProductPage(salePageId).navigate(activity)
    }

    fun applyDecorationMode(decoration: TagCategoryItemDecoration, mode: SalePageListMode) {
        decoration.setListMode(mode)
        decoration.setSpacingRes(R.dimen.xsmall_space)
    }

    fun setupOrderByButton() {
        filterButton.visibility = View.GONE
        // The label starts from the view model's current order; afterwards getOrderByLiveData
        // keeps it in sync.
        orderByButtonText.text = getString(viewModel.getOrderBy().resourceId)
        orderByButton.setOnClickListener {
            val dialog = OrderBottomSheetDialogFragment(2, false)
            dialog.setOnOrderItemClickListener { orderBy ->
                AnalyticsManager.getInstance().trackSortOrder(orderBy.orderType, context?.getString(R.string.fa_tag_category))
                // The sheet returns its own order type, which is cast to OrderByEnum before it is
                // passed to the view model.
                viewModel.setOrderBy(orderBy as OrderByEnum)
            }
            dialog.show(childFragmentManager, "TagOrder")
            // The current order is marked selected right after the sheet is shown.
            dialog.setSelectedOrderType(viewModel.getOrderBy().orderType)
        }
    }

    fun setupRecyclerView() {
        // Two spans. Recommendation A and the B header, footer and loading rows take both spans.
        // Single B recommendations take one. Normal items take one in GRID mode (two per row) and
        // two in LARGE or LIST (one per row).
        val layoutManager = GridLayoutManager(activity, 2)
        recyclerView.layoutManager = layoutManager

        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (TagCategoryAdapter.ViewType.fromId(adapter.getItemViewType(position))) {
                    TagCategoryAdapter.ViewType.RECOMMEND_A,
                    TagCategoryAdapter.ViewType.RECOMMEND_B_HEADER,
                    TagCategoryAdapter.ViewType.RECOMMEND_B_FOOTER,
                    TagCategoryAdapter.ViewType.RECOMMEND_B_LOADING -> {
                        2
                    }
                    TagCategoryAdapter.ViewType.RECOMMEND_B -> {
                        1
                    }
                    else -> {
                        if ((adapter.getViewType() == TagCategoryAdapter.ViewType.GRID)) {
                            1
                        } else {
                            2
                        }
                    }
                }
            }
        }
        recyclerView.adapter = adapter
        // The load-more listener is wrapped by the pause-on-scroll listener, so paging is driven
        // by list scrolling.
        recyclerView.addOnScrollListener(NewPauseOnScrollListener(loadMoreListener))
    }

    /**
     * Lazy so setupRecyclerView creates it on first use; it calls back into onLoadMore with this
     * fragment as the Loadable.
     */
    val loadMoreListener by lazy { NewLoadMoreScrollListener(this, null) }

    /**
     * from PullToRefreshFragmentV3
     */
    override fun onRefresh() {
        // Paging is reset before the items are cleared, and isRefreshing is set first so the
        // loading observer takes the swipe branch and smart tag updates are skipped.
        loadMoreListener.reset()
        swipeRefreshLayout.isRefreshing = true
        adapter.clearItems()
        viewModel.refresh()
    }

    fun isSwipeRefreshing(): Boolean {
        return swipeRefreshLayout.isRefreshing
    }

    override fun onLoadMore() {
        // Pages past the first are requested through the view model; the results come back through
        // the item observers.
        viewModel.loadMore()
    }

    /**
     * from FloatingToolboxOwner
     */
    override fun hideFloatingToolbox() {
        // Hides the toolbox view when asked to by FloatingToolboxOwner.
        floatingToolbox.visibility = View.GONE
    }

    /**
     * from OnScrollToTopListener
     */
    override fun onScrollToTop() {
        // Scrolls smoothly back to the first adapter position.
        recyclerView.smoothScrollToPosition(0)
    }

    val brandingHelper by lazy { BrandingHelper() }

    fun setupActionBar() {
        val layout = brandingHelper.createActionBarView(requireContext(),
            com.torlanix.R.layout.actionbar_text_toggle, com.torlanix.R.id.actionbar_toggle_btn)
        // Only the centre text is kept in the branded action bar; the start and end views are
        // hidden.
        brandingHelper.setStartViewVisibility(View.GONE)
        brandingHelper.setEndViewVisibility(View.GONE)

        val actionTextView: TextView = layout.findViewById(com.torlanix.R.id.actionbar_shop_text)
        actionTextView.setTextColor(CmsColor.getInstance().getActionBarTextColor())
        actionTextView.setText(com.torlanix.R.string.salepage_category)
        // Applies the content description for the action bar text.
        ContentDescriptionUtils.applyTextDescription(actionTextView)

        setActionBarCustomView(layout)
    }
}
