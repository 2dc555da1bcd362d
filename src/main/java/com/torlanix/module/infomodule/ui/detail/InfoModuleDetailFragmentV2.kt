/*
 * Shows the detail page for one info-module item of type article, album or video in a two-column
 * grid RecyclerView. It reads the type, id and title from the fragment arguments. It injects a
 * presenter and a product-card data source, and implements the contract's view side: showItems,
 * showOutdated and share receive the presenter's results. Order matters: onCreate injects, reads
 * arguments and attaches the presenter; onCreateView builds the list and configures the data
 * source; onStart sets analytics values on the adapter; onResume loads the detail once and resumes
 * media holders. onPause pauses those holders and onDestroy detaches the presenter.
 */
package com.torlanix.module.infomodule.ui.detail

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.cpdl.DynamicLinkUtils
import com.torlanix.base.data.enumator.TargetType
import com.torlanix.base.menu.MenuEnum
import com.torlanix.base.menu.MenuItemUtils
import com.torlanix.base.menu.shareview.ShareActionProvider
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.router.args.toProductPage
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.bindView
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.base.views.dialog.LoadingDialogFragment
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.floatingtoolbox.viewmodel.FloatingToolboxViewModel
import com.torlanix.memberzone.v2.loyaltypoint.ApiErrorException
import com.torlanix.module.base.R as BaseR
import com.torlanix.module.infomodule.R
import com.torlanix.module.infomodule.dagger.ComponentProvider
import com.torlanix.module.infomodule.ui.detail.viewholder.InfoModuleAlbumViewHolder
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoAlbumDetailDataWrapper
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoDetailWrapper
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.share.NyShare
import com.torlanix.share.ShareableV2
import com.torlanix.ui.AddShoppingCartMode
import com.torlanix.ui.InfoModuleAlbumMode
import com.torlanix.ui.InfoModuleArticleMode
import com.torlanix.ui.InfoModuleVideoMode
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.Utils
import com.torlanix.web.OverrideUrlLoading
import com.torlanix.web.WebViewUrlHelper
import com.torlanix.web.webStrategy.WebFlowHelper
import javax.inject.Inject
import kotlinx.coroutines.launch

class InfoModuleDetailFragmentV2 : ActionBarFragment(),
    InfoModuleDetailContract.View,
    OnScrollToTopListener {

    /**
     * Nullable and always called with ?., so every presenter call is skipped if injection left it
     * unset.
     */
    @Inject
    @JvmField
    var presenter: InfoModuleDetailPresenter? = null

    /**
     * Created in onCreateView; onStart, onResume and onPause read it, and they run after
     * onCreateView in the fragment lifecycle.
     */
    private lateinit var mAdapter: InfoModuleDetailAdapter
    /**
     * Source for every bindView lookup below, so those views can only be read after onCreateView
     * assigns it.
     */
    private lateinit var rootView: View

    private var targetType: TargetType? = null
    /**
     * Falls back to 0 when the argument bundle has no id.
     */
    private var detailId = 0
    private var title: String? = null

    private lateinit var mManager: GridLayoutManager
    val recyclerView: RecyclerView? by bindView(R.id.infomodule_detail_recyclerview) { rootView }
    private val progressBar: ProgressBar by bindView(R.id.infomodule_detail_progressbar) { rootView }
    private val floatingToolbox: FloatingToolbox by bindView(R.id.floating_toolbox) { rootView }
    private val floatingToolboxViewModel by viewModels<FloatingToolboxViewModel>()

    private var gaCategory: String? = null
    private var faEventName: String? = null

    /**
     * The same instance goes into ProductCardViewModelFactory, so the settings made in
     * onCreateView and showItems reach the product cards.
     */
    @Inject
    lateinit var dataSource: DefaultProductCardDataSource
    private var productCardViewModel: ProductCardViewModel? = null

    /**
     * Counterpart of onCreate: drops the view model reference and detaches the presenter that
     * attachView connected there.
     */
    override fun onDestroy() {
        super.onDestroy()

        productCardViewModel = null
        presenter?.detachView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before attachView below and before onCreateView reads dataSource.
        ComponentProvider.instance().builder().build()?.inject(this)

        // Keeps this fragment object across activity recreation, so its presenter, arguments and
        // adapter items survive configuration changes.
        retainInstance = true
        setHasOptionsMenu(true)
        // Arguments are read before the presenter is attached, so targetType and detailId are
        // already set when the presenter can call back.
        readArguments()
        presenter?.attachView(this)
    }

    private fun readArguments() {
        val intent = requireArguments()
        // A missing or unknown type string may give null, which every when block below sends to
        // its else branch.
        targetType = TargetType.from(intent.getString(ARG_INFOMODULE_TYPE))
        detailId = intent.getInt(ARG_INFOMODULE_DETAILID, 0)
        title = intent.getString(ARG_TITLE)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        setupShareMenu(menu)
    }

    private fun setupShareMenu(menu: Menu) {
        val shareMenu =
            MenuItemUtils.Factory.create(requireActivity(), menu, MenuEnum.Share)
        val shareActionProvider = shareMenu.actionProvider
        if (shareActionProvider is ShareActionProvider) {
            // Sharing goes through the presenter with the current targetType; the presenter
            // replies through share().
            shareActionProvider.setOnShareClickListener { onShareClicked(this@InfoModuleDetailFragmentV2) }
        }
    }

    /**
     * Called from every onResume, so each return to the page logs another page load. A null or
     * other type logs nothing.
     */
    private fun trackPageView() {
        when (targetType) {
            TargetType.Article -> AnalyticsManager.getInstance()
                .trackPageLoad(
                    getString(BaseR.string.fa_article_detail),
                    title,
                    detailId.toString()
                )
            TargetType.Album -> AnalyticsManager.getInstance()
                .trackPageLoad(
                    getString(BaseR.string.fa_album_detail),
                    title,
                    detailId.toString()
                )
            TargetType.Video -> AnalyticsManager.getInstance()
                .trackPageLoad(
                    getString(BaseR.string.fa_video_detail),
                    title,
                    detailId.toString()
                )
            else -> Unit
        }
    }

    override fun showItems(
        allList: List<InfoDetailWrapper>,
        basketItemList: List<InfoDetailWrapper>,
        memberCollectionIds: List<String>
    ) {
        // The adapter gets its own copy of the list. Collection ids are set before refresh so the
        // refreshed product cards reflect them.
        mAdapter.items = ArrayList(allList)
        dataSource.setMemberCollectionIds(memberCollectionIds)
        mAdapter.notifyDataSetChanged()
        productCardViewModel?.refresh()

        val infoModuleDecoration = InfoModuleDecoration()
        // Decoration starts at the first type 5 position, so only product rows get grid spacing.
        recyclerView?.addItemDecoration(infoModuleDecoration)
        // view type 5: product items laid out in the two-column grid
        infoModuleDecoration.setStartPosition(mAdapter.getPositionOf(5))
        progressBar.visibility = View.GONE
    }

    override fun showOutdated(errMsg: String?) {
        val defaultMessage = getString(R.string.infomodule_detail_outdateMessage)
        // A null message from the presenter falls back to the outdated text resource.
        val message = errMsg ?: defaultMessage
        // The toast is shown only while a context is attached, but the activity is closed either
        // way.
        context?.let { ContextUtils.showToast(it, message) }
        ActivityNavUtils.closeActivity(activity)
    }

    /**
     * Returns null when the adapter is null, when no type 3 item exists (negative position), or
     * when that position has no laid-out album holder.
     */
    fun findAlbumViewHolder(
        recyclerView: RecyclerView?,
        adapter: InfoModuleDetailAdapter?
    ): InfoModuleAlbumViewHolder? {
        if (adapter != null) {
            // view type 3 holds the album
            val position = adapter.getPositionOf(3)
            if (position >= 0) {
                val viewHolder =
                    recyclerView?.findViewHolderForLayoutPosition(position)
                if (viewHolder is InfoModuleAlbumViewHolder) {
                    return viewHolder
                }
            }
        }
        return null
    }

    /**
     * With spanCount 2, a type 5 item takes 1 span, so two products share a row. Every other type,
     * and any position outside the adapter's range, takes 2 spans and fills the whole row.
     */
    fun createSpanSizeLookup(): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemCount = mAdapter.itemCount
                return if (itemCount > 0 && itemCount > position && mAdapter.getItemType(
                        position
                    ) == 5
                ) {
                    1
                } else {
                    spanCount
                }
            }
        }
    }

    fun createDetailItemListener(): InfoModuleDetailAdapter.OnDetailItemListener {
        return object : InfoModuleDetailAdapter.OnDetailItemListener {
            override fun onSalePageClick(salePageId: Int) {
                NyRouteDestinations.toProductPage(salePageId).navigate(activity)
            }

            override fun onAlbumItemClick(
                imgUrls: ArrayList<String>,
                wrapper: InfoAlbumDetailDataWrapper,
                position: Int
            ) {
                ActivityNavUtils.openAlbumPage(this@InfoModuleDetailFragmentV2, RequestCode,
                    imgUrls, position, null)
            }

            /**
             * Login-page URLs use the login strategy and all other URLs the default one. It
             * returns true once the strategy handled the URL. It returns false for a null URL or a
             * thrown exception, leaving loading to the WebView.
             */
            override fun shouldOverrideUrl(view: WebView, url: String?): Boolean {
                val webFlowHelper = WebFlowHelper()
                if (url != null) {
                    val webFlowStrategy: OverrideUrlLoading = if (WebViewUrlHelper.isLoginPageUrl(url)) {
                        webFlowHelper.getLoginStrategy()
                    } else {
                        webFlowHelper.getDefaultUrlLoading()
                    }

                    try {
                        webFlowStrategy.handleUrl(activity, null, view, url)
                        return true
                    } catch (e: Exception) {
                        Utils.logError(e.message)
                    }
                }
                return false
            }
        }
    }

    /**
     * Takes the fragment explicitly and reads both its presenter and its targetType.
     */
    private fun onShareClicked(targetFragment: InfoModuleDetailFragmentV2) {
        targetFragment.presenter?.onShare(targetFragment.targetType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner so the toolbox stops observing when the view is destroyed,
        // even though the retained fragment lives on.
        floatingToolbox.bindViewModel(floatingToolboxViewModel, viewLifecycleOwner)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned first, since every bindView property below resolves through rootView.
        rootView = inflater.inflate(R.layout.infomodule_detail_layout, container, false)

        // Scoped to this fragment, so repeated onCreateView calls get the same view model back
        // instead of a new one.
        productCardViewModel = ViewModelProvider(
            this,
            ProductCardViewModelFactory(
                requireContext(),
                dataSource
            )
        )[ProductCardViewModel::class.java]

        mAdapter = InfoModuleDetailAdapter(this, this)
        title?.let {
            setTitle(it)
        }
        // spanCount of 2 sets the grid width that createSpanSizeLookup splits between product and
        // full-width rows.
        mManager = GridLayoutManager(activity, spanCount)
        mManager.spanSizeLookup = createSpanSizeLookup()
        recyclerView?.layoutManager = mManager
        recyclerView?.adapter = mAdapter
        // The listener is registered after the adapter is installed, and before any items arrive
        // from the presenter.
        mAdapter.setOnDetailItemListener(createDetailItemListener())

        // Event name and cart mode both derive from targetType, which readArguments set in
        // onCreate.
        dataSource.setFaEventName(getFaEventName())
        dataSource.setAddShoppingCartMode(addShoppingCartMode)
        dataSource.setConfig(ProductCardConfig.getInstance(requireContext()).config())

        // The detector watches the list's scrolling to drive the floating toolbox; its
        // scroll-to-top request comes back to onScrollToTop.
        val scrollDetector = ScrollDetector(floatingToolbox)
        recyclerView?.let { scrollDetector.attachScrollableView(it) }
        floatingToolbox.setOnScrollToTopListener(this)

        return rootView
    }

    /**
     * Uses the same resource strings as trackPageView; any other or null type gives an empty name.
     */
    fun getFaEventName(): String {
        return when (targetType) {
            TargetType.Article -> getString(BaseR.string.fa_article_detail)
            TargetType.Album -> getString(BaseR.string.fa_album_detail)
            TargetType.Video -> getString(BaseR.string.fa_video_detail)
            else -> ""
        }
    }

    /**
     * Video mode is also the fallback for a null or unknown type.
     */
    val addShoppingCartMode: AddShoppingCartMode
        get() {
            return when (targetType) {
                TargetType.Article -> InfoModuleArticleMode()
                TargetType.Album -> InfoModuleAlbumMode()
                else -> InfoModuleVideoMode()
            }
        }

    override fun onResume() {
        super.onResume()
        trackPageView()
        floatingToolboxViewModel.loadData()
        // Loads only while the adapter is empty, so returning to the page, or a retained instance
        // after rotation, keeps the items already shown.
        if (mAdapter.itemCount == 0) {
            // Only exceptions thrown synchronously by loadDetail are caught here. An
            // ApiErrorException shows its own message; anything else shows the generic data error
            // and is logged.
            try {
                presenter?.loadDetail(targetType, detailId)
            } catch (e: ApiErrorException) {
                Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    requireContext().getString(com.torlanix.R.string.data_error),
                    Toast.LENGTH_SHORT
                ).show()
                e.message?.let { Log.e(logTag, it, e) }
            }
        }
        // Video holders, the album holder and the product cards are resumed on every resume, not
        // only after the first load.
        resumeVideoHolders()
        resumeAlbumHolder(recyclerView, mAdapter)

        productCardViewModel?.refresh()

        // Locks the hosting activity to portrait each time this page resumes.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume so playing media holders stop while the page is not in front.
        pauseVideoHolders()
        pauseAlbumHolder(recyclerView, mAdapter)
    }

    /**
     * Visits only the list's currently attached child views, so holders scrolled off screen are
     * not notified.
     */
    fun resumeVideoHolders() {
        val recycler = recyclerView ?: return
        for (view in recycler.children) {
            val viewHolder = recyclerView?.getChildViewHolder(view)
            if (viewHolder is IVideoViewHolder) {
                viewHolder.onResume()
            }
        }
    }

    fun pauseVideoHolders() {
        val recycler = recyclerView ?: return
        for (view in recycler.children) {
            val viewHolder = recyclerView?.getChildViewHolder(view)
            if (viewHolder is IVideoViewHolder) {
                viewHolder.onPause()
            }
        }
    }

    /**
     * Does nothing when no album holder is currently laid out.
     */
    fun resumeAlbumHolder(recyclerView: RecyclerView?, adapter: InfoModuleDetailAdapter?) {
        val viewHolder = findAlbumViewHolder(recyclerView, adapter)
        viewHolder?.onResume()
    }

    fun pauseAlbumHolder(recyclerView: RecyclerView?, adapter: InfoModuleDetailAdapter?) {
        val viewHolder = findAlbumViewHolder(recyclerView, adapter)
        viewHolder?.onPause()
    }

    override fun onScrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs before onResume, so the adapter has its analytics category and event name
        // before the detail loads.
        setupGaEvents()
    }

    /**
     * For a null or unknown type the fields keep their earlier values, null at first, and those
     * are still passed to the adapter.
     */
    fun setupGaEvents() {
        when (targetType) {
            TargetType.Article -> {
                trackScreenName(getString(BaseR.string.ga_infomodule_detail))
                gaCategory = getString(BaseR.string.ga_data_category_favorite_infomodule_article)
                faEventName = getString(BaseR.string.fa_article_detail)
            }
            TargetType.Album -> {
                trackScreenName(getString(BaseR.string.ga_infomodule_album_detail))
                gaCategory = getString(BaseR.string.ga_data_category_favorite_infomodule_album)
                faEventName = getString(BaseR.string.fa_album_detail)
            }
            TargetType.Video -> {
                trackScreenName(getString(BaseR.string.ga_infomodule_video_detail))
                gaCategory = getString(BaseR.string.ga_data_category_favorite_infomodule_video)
                faEventName = getString(BaseR.string.fa_video_detail)
            }
            else -> Unit
        }
        mAdapter.setGaCategory(gaCategory)
        mAdapter.setFaEventName(faEventName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the album page opened with RequestCode in onAlbumItemClick, and only when
        // it returned RESULT_OK.
        if (requestCode == RequestCode && resultCode == Activity.RESULT_OK) {
            val position = mAdapter.getPositionOf(3)
            if (position >= 0) {
                val holder =
                    recyclerView?.findViewHolderForLayoutPosition(position)
                if (holder is InfoModuleAlbumViewHolder) {
                    if (data != null) {
                        // The album page's last index defaults to 0 when the extra is absent; for
                        // example, returning from image 4 sets the holder to page 4.
                        val currentPosition = data.getIntExtra("resultExtraPageIndex", 0)
                        holder.setCurrentPage(currentPosition)
                    }
                    // The adapter is notified even when no data came back, as long as the album
                    // holder is present.
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun share(
        @StringRes categoryName: Int,
        infoDataId: Int,
        shareable: ShareableV2.InfoModuleShareable
    ) {
        // The loading dialog is shown before the coroutine starts and dismissed in its finally
        // block, so it closes on success and on failure.
        val dialogFragment = LoadingDialogFragment()
        AnalyticsManager.getInstance()
            .trackCrashlyticsEventWithLabel(
                getString(categoryName),
                getString(BaseR.string.ga_action_share),
                infoDataId.toString()
            )
        dialogFragment.show(parentFragmentManager, "")
        // Runs in lifecycleScope, so the work is cancelled when the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launch {
            try {
                // The share URL is built first, then turned into a dynamic link, which is the link
                // actually shared.
                val url = shareable.createLink()
                val link = DynamicLinkUtils.createDynamicLink(DynamicLinkParameters(url))
                NyShare.Builder()
                    .setTitle(shareable.getTitle())
                    .setUrl(link)
                    .build()
                    .share(requireContext())
            } catch (t: Throwable) {
                // Every failure from link creation or sharing goes to ApiErrorHandler instead of
                // propagating out of the coroutine.
                ApiErrorHandler.handle(t)
            } finally {
                dialogFragment.dismiss()
            }
        }
    }

    companion object {

        private const val ARG_INFOMODULE_DETAILID = "infomoduleDetailId"
        private const val ARG_INFOMODULE_TYPE = "infomoduleType"
        private const val ARG_TITLE = "com.torlanix.module.infomodule.ui.detail.title"

        /**
         * Links openAlbumPage in the item listener to the check in onActivityResult.
         */
        private const val RequestCode = 1

        private const val spanCount = 2

        /**
         * Null type or title strings are stored as they are; readArguments later reads them back
         * with the same keys.
         */
        private fun setArgFromBundle(
            targetType: String?,
            detailId: Int,
            title: String?,
            fragment: InfoModuleDetailFragmentV2
        ) {
            val bundle = Bundle()
            bundle.putString(ARG_INFOMODULE_TYPE, targetType)
            bundle.putInt(ARG_INFOMODULE_DETAILID, detailId)
            bundle.putString(ARG_TITLE, title)
            fragment.arguments = bundle
        }

        /**
         * Callers create the fragment here, so the argument keys stay private to this class.
         */
        @JvmStatic
        fun newInstance(
            targetType: String?,
            detailId: Int,
            title: String?
        ): InfoModuleDetailFragmentV2 {
            val fragment = InfoModuleDetailFragmentV2()
            setArgFromBundle(targetType, detailId, title, fragment)
            return fragment
        }
    }
}

/**
 * File-level tag used only for the error log in onResume.
 */
private val logTag: String = InfoModuleDetailFragmentV2::class.java.simpleName
