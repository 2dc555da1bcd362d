/*
 * Shows a weekly hot-sale ranking of product cards in a pull-to-refresh, single-column list,
 * either as its own screen or nested inside a parent fragment. onCreateView inflates the layout,
 * connects the list to the swipe layout and the floating toolbox, and starts loadRankings.
 * loadRankings fetches member collection ids on an IO coroutine, stores them on the shared
 * DefaultProductCardDataSource, and then runs the GraphQL ranking query. Parsed rows reach
 * updateRankingList, which either submits the cards to the adapter or shows the empty view.
 * Whether parentFragment is null decides the title, top spacing, empty-view position and analytics
 * calls.
 */
package com.torlanix.module.hotsale

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo.api.ApolloResponse
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.retrofit.nySubscriber
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.custom.NySwipeRefreshLayout
import com.torlanix.category.productcardcomponent.fromHotSaleData
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.bffmodel.hotsale.HotSaleData
import com.torlanix.floatingtoolbox.FloatingToolboxOwner
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.floatingtoolbox.view.ScrollableFragment
import com.torlanix.floatingtoolbox.viewmodel.FloatingToolboxViewModel
import com.torlanix.graphql.api.HotSaleRankingListQuery
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.retrofit.TorlaNixApiClient
import com.torlanix.ui.HotSaleRankingListMode
import com.torlanix.views.TorlanixEmptyView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.reactivestreams.Publisher

class HotSaleRankingFragment : PullToRefreshFragmentV3(),
    FloatingToolboxOwner,
    ScrollableFragment,
    OnScrollToTopListener {

    /**
     * Set in onCreateView. The floatingToolbox, recyclerView and emptyView getters all look their
     * views up in it. recyclerView and emptyView cast to non-null types, so reading them before
     * onCreateView throws.
     */
    var rootView: View? = null

    /**
     * Resolved from rootView on each access, so it is null until onCreateView sets rootView.
     */
    private val floatingToolbox: FloatingToolbox?
        get() = findFloatingToolbox()

    /**
     * Scoped to this fragment. It is refreshed on every resume and bound to the toolbox in
     * onViewCreated.
     */
    private val floatingToolboxViewModel: FloatingToolboxViewModel by viewModels()

    private val recyclerView: RecyclerView
        get() = findRecyclerView()

    /**
     * Built on first access in onCreateView and kept for the life of this fragment instance.
     */
    private val adapter: HotSaleRankingListAdapter by lazy { createAdapter() }

    /**
     * Fixed value passed as the category argument of the ranking query.
     */
    private val categoryId = -1

    /**
     * Assigned in onCreateView through a factory that shares dataSource; reading it before then
     * throws.
     */
    lateinit var productCardViewModel: ProductCardViewModel

    /**
     * Shared with productCardViewModel. The fragment writes into it the member collection ids, GA
     * category, list mode, card config and the map of card entities.
     */
    private val dataSource = DefaultProductCardDataSource()

    val emptyView: TorlanixEmptyView
        get() = findEmptyView()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // With attachToRoot true, inflate returns the root it was given, so rootView is the swipe
        // layout from createSwipeRefreshLayout and not the inflated content; this is why the cast
        // below can succeed.
        rootView = inflater.inflate(
            com.torlanix.R.layout.hotsale_ranking_period_layout,
            createSwipeRefreshLayout(inflater, container),
            true,
        )
        val pullToRefreshLayout = rootView as? NySwipeRefreshLayout
        pullToRefreshLayout?.setScrollableChild(recyclerView)
        setupSwipeRefreshLayout()
        // The toolbox is optional. When present, ScrollDetector watches the list's scrolling, and
        // scroll-to-top requests come back to onScrollToTop.
        floatingToolbox?.apply {
            ScrollDetector(this).attachScrollableView(recyclerView)
            setOnScrollToTopListener(this@HotSaleRankingFragment)
        }
        recyclerView.apply {
            // A span count of 1 lays the grid out as a single column.
            layoutManager = GridLayoutManager(activity, 1)
            adapter = this@HotSaleRankingFragment.adapter
            setOnScrollListener(NewPauseOnScrollListener())
            // No parent fragment means a standalone screen. That case sets the action bar title
            // and uses an 11dp top margin; the nested case takes its margin from a dimension
            // resource.
            if (parentFragment == null) {
                setActionBarTitle(R.string.ranking_mall_home_title)
                val topMargin = UnitConverter.dpToPx(11f, this@HotSaleRankingFragment.resources.displayMetrics)
                addItemDecoration(RankingGridDecorator(topMargin))
            } else {
                val topMargin = UnitConverter.getDimensionPixelSize(requireContext(), com.torlanix.module.base.R.dimen.shop_home_top_margin)
                addItemDecoration(RankingGridDecorator(topMargin))
            }
        }
        // The initial load passes false, so the refresh indicator is left untouched whether it
        // succeeds or fails.
        loadRankings(false)
        productCardViewModel = ViewModelProvider(
            this,
            ProductCardViewModelFactory(
                requireContext(),
                dataSource,
            ),
        ).get(ProductCardViewModel::class.java)
        dataSource.setGaCategory(requireContext().getString(com.torlanix.module.base.R.string.ga_data_category_favorite_hot_sale))
        dataSource.setListMode(HotSaleRankingListMode())
        dataSource.setProductCardConfig(ProductCardConfig(requireContext()).build())
        // Bound to the view lifecycle; whenever the restricted-product state changes, the cards
        // are refreshed.
        RestrictedProduct.getRestrictedChangedLiveData().observe(this.viewLifecycleOwner) {
            productCardViewModel.refreshProductCards()
        }
        return rootView
    }

    /**
     * Collection ids are fetched first and fed into the ranking query through flatMap. An error
     * stops the spinner only for a pull refresh, and success goes to onRankingLoaded. The
     * subscription is registered through addDisposable.
     */
    private fun loadRankings(isPullRefresh: Boolean) {
        addDisposable(
            getMemberCollectionIds()
                .flatMap(::fetchRankingData)
                .doOnError { if (isPullRefresh) stopRefreshing() }
                .subscribeWith(nySubscriber { list: List<HotSaleData> -> onRankingLoaded(isPullRefresh, list) })
        )
    }

    override fun onStart() {
        super.onStart()
        // Screen tracking runs only when the fragment is its own screen.
        if (parentFragment == null) {
            trackScreenName(getString(com.torlanix.module.base.R.string.ga_shop_hot_sale_ranking))
        }
    }

    override fun onResume() {
        super.onResume()
        floatingToolboxViewModel.refresh()
        productCardViewModel.refreshProductCards()
        if (parentFragment == null) {
            AnalyticsManager.getInstance().trackPageLoad(getString(com.torlanix.module.base.R.string.fa_hot_sale_ranking), null, null)
        }
    }

    /**
     * A pull gesture reloads with isPullRefresh true, so the spinner is stopped on both success
     * and error.
     */
    override fun onRefresh() {
        loadRankings(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has set rootView, so the toolbox lookup can find the view here.
        floatingToolbox?.bindViewModel(floatingToolboxViewModel, viewLifecycleOwner)
    }

    override fun getScrollableView(): View? {
        return recyclerView
    }

    private fun findFloatingToolbox(): FloatingToolbox? {
        return rootView?.findViewById(com.torlanix.R.id.hot_sale_floating_toolbox)
    }

    /**
     * Hides the toolbox rather than reloading it.
     */
    override fun refreshFloatingToolbox() {
        floatingToolbox?.visibility = View.GONE
    }

    override fun onScrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Bridges a suspend call into RxJava. It emits a single list on the main thread and never
     * calls onComplete. A failure is passed to ApiErrorHandler and then delivered with tryOnError
     * on the main thread, which does nothing if the subscriber has already cancelled.
     */
    private fun getMemberCollectionIds(): Flowable<List<String>> {
        return Flowable.create({ emitter ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val result = MemberCollectionRepo().fetchMemberCollectionIds()
                    withContext(Dispatchers.Main) {
                        emitter.onNext(result)
                    }
                } catch (e: Throwable) {
                    ApiErrorHandler.handle(e)
                    CoroutineScope(Dispatchers.Main).launch {
                        emitter.tryOnError(e)
                    }
                }
            }
        }, BackpressureStrategy.BUFFER)
    }

    private fun fetchRankingData(memberCollectionIds: List<String>): Publisher<List<HotSaleData>> {
        // Stores the ids on the shared data source before the query runs.
        dataSource.setMemberCollectionIds(memberCollectionIds)
        // Queries with the configured shop id, categoryId and the "weekly" period, then maps each
        // response through parseRankingResponse.
        return TorlaNixApiClient.queryFlowable(
            HotSaleRankingListQuery(
                NyConfigV2.getShopId(),
                categoryId,
                "weekly",
            ),
        )
            .map(::parseRankingResponse)
    }

    private fun onRankingLoaded(isPullRefresh: Boolean, list: List<HotSaleData>?) {
        if (isPullRefresh) {
            stopRefreshing()
        }
        updateRankingList(list)
    }

    @VisibleForTesting
    fun updateRankingList(saleRankingList: List<HotSaleData>?) {
        // A null list and an empty list both show the empty view; in that case the adapter's
        // current list is left as it is.
        if (saleRankingList.isNullOrEmpty()) {
            showEmptyView()
        } else {
            emptyView.hide()

            // Each entity is also cached in the data source map, keyed by salePageId. Two rows
            // with the same salePageId leave one map entry (the later one) but two items in the
            // submitted list.
            val currentList: List<ProductCardEntity> = saleRankingList.map { data ->
                val productCardEntity = data.fromHotSaleData()
                dataSource.getProductCardEntityMap()[productCardEntity.salePageId] = productCardEntity
                productCardEntity
            }

            // Card state is refreshed before the new list is submitted to the adapter.
            productCardViewModel.refreshProductCards()
            adapter.submitList(currentList)
        }
    }

    private fun createAdapter(): HotSaleRankingListAdapter {
        return HotSaleRankingListAdapter(this, this)
    }

    private fun findRecyclerView(): RecyclerView {
        return rootView?.findViewById<RecyclerView>(com.torlanix.R.id.hot_sale_ranking_recyclerview) as RecyclerView
    }

    private fun setupEmptyView() {
        if (parentFragment == null) {
            emptyView.setDefaultPosition()
        } else {
            // A nested fragment pins the empty view to the top with a margin of 100; a standalone
            // screen uses the default position.
            emptyView.setMarginTopWithGravityTop(100)
        }
    }

    private fun findEmptyView(): TorlanixEmptyView {
        return rootView?.findViewById<TorlanixEmptyView>(com.torlanix.R.id.hot_sale_empty_img) as TorlanixEmptyView
    }

    private fun showEmptyView() {
        setupEmptyView()
        // showEmptyView positions the view, sets the image, and only then shows it.
        emptyView.setEmptyImage(com.torlanix.R.drawable.no_ranking)
        emptyView.show()
    }

    companion object {

        @JvmStatic
        private fun parseRankingResponse(response: ApolloResponse<HotSaleRankingListQuery.Data>): List<HotSaleData> {
            return response
                .data
                ?.hotSaleRankingList
                ?.filterNotNull()
                ?.let(HotSaleData::getHotSaleDataList) ?: emptyList()
        }
    }
}
