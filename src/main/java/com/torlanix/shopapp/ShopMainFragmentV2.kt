/*
 * Hosts the shop home screen: a header with a brand banner, a sliding tab strip, a pager of tab
 * fragments, a floating toolbox and a floating ad. onCreate gets the wallet launcher, then
 * onCreateView inflates the layout, picks the O2O banner or the regular brand view, and builds the
 * pager adapter with MainTabsHelper. Each onResume loads the brand data and the shop introduction.
 * The shared flags brandLoaded and shopIntroduction gate handleOnlineCrmCode, so the tabs are
 * built only after both the header drop-in and the introduction load have finished, in either
 * order. onDestroyView resets the per-view state so a recreated view repeats the sequence.
 */
package com.torlanix.shopapp

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.torlanix.MainActivity
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.R
import com.torlanix.ads.floatingad.GoogleAdManagerFloatingAd
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.utils.bindFragmentView
import com.torlanix.base.utils.bindView
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.base.views.toolbartab.SlidingTabLayout
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.config.data.O2OBrandIdentityType
import com.torlanix.core.shared.preferences.QuasaTraDebugPrefs
import com.torlanix.core.shared.preferences.TorlaNixSharedPrefs
import com.torlanix.data.model.brand.CustomizeBrandData
import com.torlanix.data.model.brand.OuterPoint
import com.torlanix.data.model.shopinfo.ShopIntroduction
import com.torlanix.quasatra.QuasaTraDebugDialog
import com.torlanix.floatingtoolbox.FloatingToolboxOwner
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.floatingtoolbox.view.ScrollableFragment
import com.torlanix.floatingtoolbox.viewmodel.FloatingToolboxViewModel
import com.torlanix.module.base.R as BaseR
import com.torlanix.shareprefs.ShopInfoPrefs
import com.torlanix.ui.ShopBrandView
import com.torlanix.ui.home.HomeViewPager
import com.torlanix.ui.home.IO2oShopBrandView
import com.torlanix.views.CustomUITopBarView
import com.torlanix.wallet.WalletDebugSwitch
import com.torlanix.wallet.WalletDialog
import com.torlanix.wallet.WalletFragmentLauncherStore
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletPageType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.ReplaySubject

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShopMainFragmentV2 : ActionBarFragment(), OnScrollToTopListener {

    /**
     * Assigned in onCreateView; every bindView lambda below reads it, so none of the view getters
     * may be touched before then.
     */
    private lateinit var rootView: View

    private val tabLayoutLazy = bindView(R.id.shop_home_slidingtab) { rootView }
    private val headerViewLazy = bindView(R.id.shop_main_header) { rootView }
    private val pagerLazy = bindView(R.id.shop_main_pager) { rootView }
    private val brandLayoutLazy = bindView(R.id.shop_brand_layout) { rootView }
    private val floatingToolboxLazy = bindView(R.id.shop_main_floating_toolbox) { rootView }
    private val mainRepoLazy = lazy { ShopMainRepo() }
    private val headerView: View get() = headerViewLazy.value
    /**
     * These getters cast to concrete view types, so a layout whose view at that id has another
     * type throws ClassCastException on first access.
     */
    private val floatingToolbox: FloatingToolbox get() = floatingToolboxLazy.value as FloatingToolbox
    private val brandView: ShopBrandView get() = brandLayoutLazy.value as ShopBrandView
    private val slidingTabLayout: SlidingTabLayout get() = tabLayoutLazy.value as SlidingTabLayout
    private val viewPager: HomeViewPager get() = pagerLazy.value as HomeViewPager
    private val shopMainRepo: ShopMainRepo get() = mainRepoLazy.value

    /**
     * Set true when the header drop-in animation ends, or when the O2O brand data cannot be loaded
     * at all; handleOnlineCrmCode waits for it and onDestroyView clears it.
     */
    private var brandLoaded = false

    /**
     * Read in the animation end callback so an animation that finishes after onDestroyView does
     * not go on to build tabs.
     */
    private var destroyed = false
    /**
     * Not cleared in onDestroyView, so once loaded it survives view recreation and onResume stops
     * requesting it.
     */
    private var shopIntroduction: ShopIntroduction? = null
    private var tabsHelper: MainTabsHelper? = null

    /**
     * Updated on tab selection and reported through trackScreen and trackScreenName.
     */
    private var screenName = analyticsManager.homepageCmsCategory

    private var o2oBrandView: IO2oShopBrandView? = null

    /**
     * Outer user point URL kept from the first brand load so that later resumes only re-request
     * the point.
     */
    private var o2oUrl: String? = null

    /**
     * Non-null sends fetchO2OBrandData down its refresh-only branch; onDestroyView clears it so a
     * new view loads it again.
     */
    private var customizeBrandData: CustomizeBrandData? = null

    lateinit var mPagerAdapter: MainPagerAdapter

    private var topBarView: CustomUITopBarView? = null

    private var walletLauncher: WalletLauncher? = null
    /**
     * The store is built with this fragment at field initialisation; the launcher it returns is
     * fetched in onCreate and bound to the view lifecycle in onCreateView.
     */
    private val walletLauncherStore = WalletFragmentLauncherStore(this)

    private val analyticsManager: AnalyticsManager
        get() = AnalyticsManager.getInstance()

    private val floatingToolboxViewModelLazy = viewModels<FloatingToolboxViewModel>()
    private val floatingToolboxViewModel: FloatingToolboxViewModel
        get() = floatingToolboxViewModelLazy.value

    private val floatingAdLazy = bindFragmentView(R.id.shop_main_floating_ad)
    private val floatingAd: GoogleAdManagerFloatingAd get() = floatingAdLazy.value as GoogleAdManagerFloatingAd

    /**
     * Assigned in onViewCreated; it is read only from onResume and tab selection, both of which
     * come later.
     */
    private lateinit var scrollDetector: ScrollDetector

    /**
     * True when the shop home tab map has zero or one key; the tab strip is then hidden and gets
     * no page change listener.
     */
    private val isSingleBrand: Boolean
        get() = NyConfigV2.getShopHomeTabMap().keys.size <= 1

    /**
     * Chooses which brand path onResume takes: fetchO2OBrandData or updateFloatingToolbox.
     */
    private val hasO2oBrandIdentity: Boolean
        get() = NyConfigV2.getO2OBrandIdentityType() != O2OBrandIdentityType.NONE

    override fun getElevation(): Elevation {
        return Elevation.LevelZero
    }

    private fun trackTabSelected(itemName: String, position: Int) {
        analyticsManager.trackContentPosition(
            getString(BaseR.string.fa_main_tab_content_type),
            itemName,
            getString(BaseR.string.fa_home),
            position
        )
    }

    private fun updateScrollDetector() {
        // Only a current tab fragment that implements ScrollableFragment and returns a view is
        // attached; otherwise the detector keeps whatever view it had.
        val fragment = tabsHelper?.getFragment(viewPager.currentItem) as? ScrollableFragment
        fragment?.getScrollableView()?.let { scrollable -> scrollDetector.attachScrollableView(scrollable) }
    }

    /**
     * Non-O2O brand path: shows the brand view when the config allows it and, until the drop-in
     * has run once for this view, schedules the header measurement.
     */
    private fun updateFloatingToolbox() {
        if (NyConfigV2.isShopBrandViewVisible()) {
            brandView.visibility = View.VISIBLE
        }
        if (!brandLoaded) {
            registerPreDrawListener()
        }
    }

    /**
     * One-shot listener: it removes itself on the first pre-draw, so the header is measured once
     * after layout. The height goes to the pager adapter and drives the drop-in. Returning true
     * lets that frame draw.
     */
    private fun registerPreDrawListener() {
        headerView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                headerView.viewTreeObserver.removeOnPreDrawListener(this)
                mPagerAdapter.setHeaderHeight(headerView.measuredHeight)
                animateBrandView(headerView.measuredHeight)
                return true
            }
        })
    }

    /**
     * Forwards the floating toolbox's scroll-to-top request to the current tab fragment when it
     * implements the listener.
     */
    override fun onScrollToTop() {
        val fragment = tabsHelper?.getFragment(viewPager.currentItem) as? OnScrollToTopListener
        fragment?.onScrollToTop()
    }

    /**
     * Example: a 240px header puts rootView at translationY -240, then it animates by +240 back to
     * 0 over 300ms, decelerating.
     */
    private fun animateBrandView(brandHeightWithoutTab: Int) {
        rootView.translationY = -brandHeightWithoutTab.toFloat()
        val animator = rootView.animate()
            .translationYBy(brandHeightWithoutTab.toFloat())
            .setDuration(300L)
            .setInterpolator(DecelerateInterpolator())
        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The view may have been destroyed while the animation ran; skip the tab setup in
                // that case.
                if (destroyed) {
                    return
                }
                // Marking the brand as loaded here lets the tab setup proceed if the introduction
                // is already present.
                brandLoaded = true
                handleOnlineCrmCode()
            }
        }
        animator.setListener(listener)
        animator.start()
    }

    private fun fetchO2OBrandData() {
        // First load for this view: fetch the brand data and, when it has a URL, the outer point.
        // Any exception from either request lands in onFailure.
        if (customizeBrandData == null) {
            lifecycleScope.launch {
                runCatching {
                    val brandData = shopMainRepo.getCustomizeBrandData(NyConfigV2.getShopId())
                    customizeBrandData = brandData

                    var outerPoint: OuterPoint? = null
                    // Without an outer point URL the banner is bound with a null point.
                    customizeBrandData?.OuterUserPoint?.Url?.let { url ->
                        o2oUrl = url
                        outerPoint = shopMainRepo.getOuterPoint(url)
                    }
                    o2oBrandView?.bindBrandData(activity, customizeBrandData, outerPoint)

                    o2oBrandView?.show()
                    // Registered after show, so the measurement happens on the next draw with the
                    // banner in place.
                    registerPreDrawListener()
                }.onFailure {
                    ApiErrorHandler.handle(it)
                    // If the brand data arrived but the point request failed, the banner is still
                    // shown without a point and the drop-in runs. If the brand data itself failed,
                    // the drop-in is skipped and brandLoaded is set directly so the tabs can still
                    // be built.
                    if (customizeBrandData != null) {
                        o2oBrandView?.show()
                        o2oBrandView?.bindBrandData(activity, customizeBrandData, null)
                        registerPreDrawListener()
                    } else {
                        brandLoaded = true
                        handleOnlineCrmCode()
                    }
                }
            }
        } else {
            // Refresh branch: only the outer point is requested again. There is no drop-in, and
            // brandLoaded is left as it is.
            val url = o2oUrl
            if (!url.isNullOrEmpty()) {
                lifecycleScope.launch {
                    runCatching {
                        // The view, activity and brand data are taken before the outer point is requested
                        o2oBrandView?.bindBrandData(activity, customizeBrandData, shopMainRepo.getOuterPoint(url))
                    }.onFailure {
                        // On failure the banner is rebound with the cached brand data and no
                        // point.
                        ApiErrorHandler.handle(it)
                        val brandData = customizeBrandData
                        if (brandData != null) {
                            o2oBrandView?.show()
                            o2oBrandView?.bindBrandData(activity, brandData, null)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The custom top bar is installed as the action bar view once the activity exists.
        initTopBar()
    }

    private fun initTopBar() {
        CustomUITopBarView(requireContext()).also { topBarView = it }
        setActionBarCustomView(topBarView)
        topBarView?.setWalletItemClickListener { pageType ->
            showWalletPage(pageType)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched in onCreate, before any view exists; setup against the view lifecycle happens in
        // onCreateView.
        walletLauncher = walletLauncherStore.getLauncher()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.shop_main_layout_v2, container, false)
        // The same fragment instance can receive a new view after onDestroyView, so the flag is
        // cleared for each new view.
        destroyed = false
        walletLauncher?.setup(viewLifecycleOwner)

        // Clear the app bar scroll flags when the config asks for it
        val hasAppBarScrollEffect = NyConfigV2.getHomeHeaderConfig().isHeaderPinned()
        // Zero flags keep the header fixed in the AppBarLayout instead of scrolling away with the
        // content. If the header's params are not AppBarLayout.LayoutParams, nothing changes.
        if (hasAppBarScrollEffect) {
            val layoutParams = headerView.layoutParams as? AppBarLayout.LayoutParams
            layoutParams?.scrollFlags = 0
        }

        // FAMILY uses the O2O banner; every other identity type uses brandView. o2oBrandView then
        // stays null, and all its calls elsewhere do nothing.
        when (NyConfigV2.getO2OBrandIdentityType()) {
            O2OBrandIdentityType.FAMILY -> {
                o2oBrandView = rootView.findViewById<View>(R.id.shop_o2o_banner_family) as IO2oShopBrandView?
            }
            else -> {
                brandView.setNavigatorActivity(activity)
            }
        }

        if (isSingleBrand) {
            slidingTabLayout.visibility = View.GONE
        } else {
            slidingTabLayout.setOnPageChangeListener(pageChangeListener)
        }
        floatingToolbox.setOnScrollToTopListener(this)
        // Snackbar state pushed into this subject by the adapter's tabs is observed on the main
        // thread to shift the floating toolbox.
        val snackBerSubject = ReplaySubject.create<SnackbarWrapper>()
        snackBerSubject.observeOn(AndroidSchedulers.mainThread()).doOnNext(::onSnackBarChanged).subscribe()
        mPagerAdapter = MainPagerAdapter(childFragmentManager, requireContext(), 1)
        mPagerAdapter.setSnackbarSubject(snackBerSubject)
        tabsHelper = MainTabsHelper(mPagerAdapter)

        viewPager.run {
            // Keeps up to two pages on each side of the current one alive.
            offscreenPageLimit = 2
            adapter = mPagerAdapter
        }

        // Paired with the unregister in onDestroyView, so registration follows the view's
        // lifetime.
        EventBus.getDefault().register(this)

        Elevation.elevate(slidingTabLayout, Elevation.LevelOne)
        Elevation.elevate(headerView, Elevation.LevelOne)

        topBarView?.setWalletItemClickListener { pageType ->
            showWalletPage(pageType)
        }

        // Debug dialogs behind a hidden long click on the floating toolbox
        initDebugFeatureEntry()

        return rootView
    }

    /**
     * Example: a 48px snackbar moves the toolbox to translationY -48; once the snackbar hides, it
     * returns to -16.
     */
    private fun onSnackBarChanged(snackBarWrapper: SnackbarWrapper) {
        if (snackBarWrapper.isShowing()) {
            floatingToolbox.animate()
                .translationY(-(snackBarWrapper.getSnackbar().view.height.toFloat()))
                .setDuration(300L)
                .setInterpolator(DecelerateInterpolator())
                .start()
        } else {
            floatingToolbox.animate()
                .translationY(-16f)
                .setDuration(300L)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    /**
     * Also called directly from onResume and handleOnlineCrmCode to track the current tab again
     * and refresh scroll tracking.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            // Before the tabs exist, or after the view is destroyed, there is nothing to track.
            if (tabsHelper == null || tabsHelper?.getTabCount() == 0) {
                return
            }
            when (tabsHelper?.getTabType(position)) {
                MainTabsHelper.MainTabType.Home -> {
                    // Home resets screenName to the CMS category. PromotionList and the CMS custom
                    // pages leave screenName as it was, so trackScreen reports the previous tab's
                    // name for them.
                    screenName = analyticsManager.homepageCmsCategory
                    analyticsManager.trackPageLoad(getString(BaseR.string.fa_home), null, null)
                    trackTabSelected(getString(BaseR.string.fa_home), position)
                }

                MainTabsHelper.MainTabType.SalePageList -> {
                    screenName = getString(BaseR.string.ga_screen_name_shop_main_tab_salepage_list)
                    trackTabSelected(getString(BaseR.string.fa_sale_page_category), position)
                }

                MainTabsHelper.MainTabType.HotSaleRanking -> {
                    screenName = getString(BaseR.string.ga_screen_name_shop_main_tab_hot_slae_ranking)
                    analyticsManager.trackPageLoad(getString(BaseR.string.fa_hot_sale_ranking), null, null)
                    trackTabSelected(getString(BaseR.string.fa_hot_sale_ranking), position)
                }

                MainTabsHelper.MainTabType.InfoModule -> {
                    screenName = getString(BaseR.string.ga_screen_name_shop_main_tab_infomodule)
                    analyticsManager.trackPageLoad(getString(BaseR.string.fa_info_module), null, null)
                    trackTabSelected(getString(BaseR.string.fa_info_module), position)
                }

                MainTabsHelper.MainTabType.FacebookPage -> {
                    screenName = getString(BaseR.string.ga_screen_name_shop_main_tab_fb_page)
                    analyticsManager.trackPageLoad(getString(BaseR.string.fa_fan_page), null, null)
                    trackTabSelected(getString(BaseR.string.fa_fan_page), position)
                }

                MainTabsHelper.MainTabType.Location -> {
                    screenName = getString(BaseR.string.ga_screen_name_shop_main_tab_location)
                    analyticsManager.trackPageLoad(getString(BaseR.string.fa_store_list), null, null)
                    trackTabSelected(getString(BaseR.string.fa_store_list), position)
                }

                MainTabsHelper.MainTabType.PromotionList -> {
                    analyticsManager.trackPageLoad(getString(BaseR.string.fa_promotion_list), null, null)
                    trackTabSelected(getString(BaseR.string.fa_promotion_list), position)
                }

                MainTabsHelper.MainTabType.CmsCustomPage1, MainTabsHelper.MainTabType.CmsCustomPage2 -> {
                    trackTabSelected(getString(BaseR.string.fa_custom_page), position)
                }

                else -> Unit
            }
            // Runs for every tab type, including those that fall through to else.
            analyticsManager.trackScreen(screenName)
            // The detector is moved onto the newly selected tab's scrollable view.
            updateScrollDetector()
            (tabsHelper?.getFragment(position) as? FloatingToolboxOwner)?.refreshFloatingToolbox()
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private fun showWalletPage(pageType: WalletPageType) {
        // Does nothing when the store returned no launcher.
        walletLauncher?.launch(pageType)
    }

    override fun onDestroyView() {
        // Clears the per-view state. shopIntroduction is kept, so with a recreated view only the
        // brand side has to finish again before the tabs are rebuilt.
        EventBus.getDefault().unregister(this)
        destroyed = true
        tabsHelper = null
        brandLoaded = false
        customizeBrandData = null
        super.onDestroyView()
    }

    /**
     * EventBus requires at least one Subscribe method on a registered object. This one receives
     * String events on the main thread, including the one posted by handleOnlineCrmCode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: String?) {
        if (message != null) {
            tag
        }
    }

    override fun onResume() {
        super.onResume()
        // The bottom navigation is refreshed on every resume.
        NyBottomNavigationViewUtils.refresh(activity)
        if (hasO2oBrandIdentity) {
            fetchO2OBrandData()
        } else {
            updateFloatingToolbox()
        }
        o2oBrandView?.onResume()
        // Requested on each resume until the introduction has its entity. Whichever of this load
        // and the brand drop-in finishes last builds the tabs.
        if (isShopIntroductionMissing) {
            lifecycleScope.launch {
                runCatching {
                    shopIntroduction = shopMainRepo.getShopIntroduction()
                    handleOnlineCrmCode()
                }.onFailure {
                    ApiErrorHandler.handle(it)
                }
            }
        }
        // Re-tracks the current page on every resume.
        pageChangeListener.onPageSelected(viewPager.currentItem)
        floatingToolboxViewModel.refresh()
    }

    override fun onStart() {
        super.onStart()

        // Reports whichever screen name was last set by tab selection.
        trackScreenName(screenName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as? MainActivity)?.let { floatingAd.setup(it, viewLifecycleOwner) }
        scrollDetector = ScrollDetector(floatingToolbox)
        floatingToolbox.bindViewModel(floatingToolboxViewModel, viewLifecycleOwner)
    }

    private val isShopIntroductionMissing: Boolean
        get() = shopIntroduction?.ShopIntroduceEntity_2 == null

    /**
     * Both gates must pass: the introduction has its entity and the brand has loaded. It is called
     * from the drop-in end, the O2O failure path and the introduction load. It updates the tabs
     * from the introduction, re-fires tab selection, stores the shop name and online CRM code in
     * preferences, attaches the strip to the pager and posts the availability event.
     */
    private fun handleOnlineCrmCode() {
        if (shopIntroduction?.ShopIntroduceEntity_2 == null) {
            return
        }
        if (!brandLoaded) {
            return
        }
        shopIntroduction?.apply { tabsHelper?.updateTabs(this) }
        pageChangeListener.onPageSelected(viewPager.currentItem)
        activity?.let {
            val shopInfoPrefs = ShopInfoPrefs(it)
            shopIntroduction?.ShopIntroduceEntity_2?.ShopName?.let { shopName -> shopInfoPrefs.setShopName(shopName) }
        }
        // The CRM code is written even when it is null.
        activity?.let { TorlaNixSharedPrefs(it).edit() }
            ?.putString("com.torlanix.shop.onlineCRMCode", shopIntroduction?.ShopIntroduceEntity_2?.OnlineCRMCode)
            ?.apply()
        // Attached after updateTabs so the strip reflects the updated tab set.
        slidingTabLayout.setViewPager(viewPager)
        // Delivered to every registered String subscriber, including this fragment's own
        // onMessageEvent.
        EventBus.getDefault().post("onOnlineCRMCodeAvailable")
        tabsHelper?.setupTabLayout(slidingTabLayout)
    }

    /**
     * The debug tool takes priority over the wallet debug switch; at most one hidden long-click
     * action is installed.
     */
    private fun initDebugFeatureEntry() {
        if (QuasaTraDebugPrefs(requireContext()).isDebugToolEnabled()) {
            floatingToolbox.setHiddenLongClickListener { showQuasaTraDebugDialog() }
        } else if (WalletDebugSwitch(requireContext()).isEnabled()) {
            floatingToolbox.setHiddenLongClickListener { showWalletDebugDialog() }
        }
    }

    private fun showQuasaTraDebugDialog() {
        QuasaTraDebugDialog(requireContext()).show()
    }

    private fun showWalletDebugDialog() {
        // The dialog launches the chosen wallet page through the same launcher as the top bar;
        // without a launcher no dialog is shown.
        walletLauncher?.let { launcher ->
            WalletDialog(requireContext()) { pageType: WalletPageType -> launcher.launch(pageType) }.show()
        }
    }
}
