/*
 * Hosts a product sale page: it reads route arguments, asks ProductPageViewModel to fetch the page
 * by id or by hidden code, and on the finished event stores the returned data in its fields and
 * builds or refreshes two stacked fragments inside a drag layout, a first screen and a second
 * screen. The stored wrapper, regular order, collection ids and listing info are shared state that
 * the bottom button, the SKU dialog, the toolbar helper and both fragments read back through this
 * class. Sale-page status drives the bottom button mode, a back-in-stock lookup and a
 * not-available dialog shown once per page. Lifecycle callbacks save ids and flags across
 * recreation, reload the page when data is missing, record browsing history and send one page view
 * per load.
 */
package com.torlanix.product

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torlanix.R
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.backinstockalert.dialog.BackInStockHelper
import com.torlanix.base.helper.PromoteHelper
import com.torlanix.base.menu.menuhelper.ProductMenuClickedListener
import com.torlanix.base.menu.menuhelper.ProductMenuHelper
import com.torlanix.base.mvvm.SingleLiveEvent
import com.torlanix.base.repo.sharedprefs.NonGooglePlayPrefs
import com.torlanix.base.router.args.ProductPageActivityArgs
import com.torlanix.base.router.args.ProductSpecChartWebActivityArgs
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.bind
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.base.utils.launchEx
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.utils.ui.createIconDrawable
import com.torlanix.base.views.dialog.AlertDialogFragment
import com.torlanix.base.views.dialog.LoadingDialogFragment
import com.torlanix.base.views.dialog.QuestionDialogFragment
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.model.salepagev2info.SalePageKindDef
import com.torlanix.core.shared.preferences.TorlaNixSharedPrefs
import com.torlanix.core.thirdparty.insider.InsiderService
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.bffmodel.salepage.RelatedCategory
import com.torlanix.data.bffmodel.salepage.SalePageAdditionalInfo
import com.torlanix.data.bffmodel.salepage.SalePageHotList
import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData
import com.torlanix.data.enumator.SalePageStatus
import com.torlanix.data.model.promotion.TargetMemberType
import com.torlanix.data.model.promotion.discount.PromotionDisplaySetting
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepage.SalePageSmartTagData
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.data.model.salepagev2info.TargetRegionType
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.floatingtoolbox.viewmodel.FloatingToolboxViewModel
import com.torlanix.membercollection.MemberCollectionMatcher
import com.torlanix.memberzone.v2.virtualproduct.VirtualProductType
import com.torlanix.memberzone.v2.virtualproduct.getVirtualProductTag
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.product.addshoppingcart.ShoppingCartAddShoppingCartBtn
import com.torlanix.product.data.BundleInfoData
import com.torlanix.product.data.PromotionInfo
import com.torlanix.product.data.RelatedBrandInfo
import com.torlanix.product.data.SalePageAddOnsInfo
import com.torlanix.product.data.SalePageListingAdditionalInfo
import com.torlanix.product.data.SalePagePromotion
import com.torlanix.product.data.SalePageReviewPreview
import com.torlanix.product.data.SpecChartData
import com.torlanix.product.data.SpecChartViewData
import com.torlanix.product.deliverypayment.SalePageWrapperUtils
import com.torlanix.product.firstscreen.ProductFirstScreenFragment
import com.torlanix.product.firstscreen.model.ApplicableActivityParser
import com.torlanix.product.firstscreen.model.ProductApplicableActivityDetailModel
import com.torlanix.product.secondscreen.ProductSecondScreenFragment
import com.torlanix.product.sku.ProductSKUDialogFragment
import com.torlanix.product.sku.repo.SkuConfirmBehavior
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.routeargs.argsgen.toProductSpecChartWeb
import com.torlanix.routeargs.argsgen.toSalePageBundleWeb
import com.torlanix.share.ShareableV2
import com.torlanix.ui.AddShoppingCartModeDefault
import com.torlanix.ui.ProductBottomButton
import com.torlanix.ui.ProductContentMode
import com.torlanix.ui.ShoppingCartProductContentMode
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.product.productplus.ProductPlusWebActivity
import com.torlanix.utils.AppRater

class ProductPageActivity : NyBaseDrawerActivity(), FirstScreenScrollListener, ProductPageWebViewNavigator,
    ProductPageSKUShower, ShoppingCartAddShoppingCartBtn.IOnStatusChangeListener, SalePageGroupControl,
    OnScrollToTopListener {

    /**
     * ProductCard Data API
     */
    private lateinit var productCardViewModel: ProductCardViewModel

    /**
     * Starts at 0 and is first set from the route arguments in getBundleInfo. onSalePageLoaded
     * replaces it with the loaded wrapper's id, and it is also restored from saved state, so after
     * onSalePageChanged it names the page being shown rather than the one first opened.
     */
    internal var salePageId = 0

    /**
     * Hidden sale pages are fetched by this code instead of by id. It is restored from saved state
     * together with salePageId.
     */
    internal var salePageCode: String? = null

    /**
     * Raw kind taken from the route arguments. loadSalePage parses it into salePageKind on every
     * load, so salePageKind stays null until the first load starts.
     */
    private var salePageKindRaw: String? = null

    internal var salePageKind: SalePageKindDef? = null

    /**
     * Read only by trackPageView, which passes it into the view-sale-page analytics event.
     */
    private var browseCode: String? = null

    /**
     * Assigned only in onSalePageLoaded and never written to saved state. After recreation it is
     * null until the reload started in onResume finishes, and isSalePageLoaded checks exactly
     * this.
     */
    var salePageWrapper: SalePageWrapper? = null
        private set

    var staffBoardCards: List<StaffBoardCardData>? = null
        private set

    var staffBoardCoordinateCards: List<StaffBoardCardData>? = null
        private set

    var smartTagData: SalePageSmartTagData? = null
        private set

    var salePageHotList: SalePageHotList? = null
        private set

    /**
     * HTML description from the additional info, or null when it is empty or holds only an empty
     * body. Its presence turns on the elevation rules behind hasBrowseCodeNotShoppingCart, and it
     * is passed to the second screen.
     */
    private var htmlContent: String? = null

    var relatedBrandList: List<RelatedBrandInfo> = emptyList()
        private set

    var memberCollectionIds: List<String>? = null
        private set

    var listingAdditionalInfo: SalePageListingAdditionalInfo? = null
        private set

    var regularOrder: SalePageRegularOrder? = null
        private set

    /**
     * Bundle info from the last load. updateBottomButton hands it to the bottom button so the
     * button can choose its mode.
     */
    private var bundleInfoList: List<BundleInfoData>? = null

    /**
     * Full URL of the first image, or empty when the page has none. It is kept in saved state so
     * that onResume can load the toolbar image before the data arrives again.
     */
    internal var mainImageUrl = ""

    private var serviceType: String? = null

    /**
     * Set when the share-to-buy dialog is confirmed. onResume then refreshes the first screen's
     * SKU model and passes the flag to the bottom button. The flag survives recreation through
     * saved state.
     */
    private var isShareToFacebook = false

    /**
     * Last elevation state applied by onFirstScreenScroll, so the toolbar animation runs only when
     * that state flips.
     */
    private var isToolbarElevated = false

    /**
     * Read from the route arguments before the toolbar and views are built. It switches the
     * navigation icon, the bottom button stub, the analytics categories, the web view target, the
     * applicable activities and the floating toolbox.
     */
    private var isShoppingCartMode = false

    var applicableActivityDetailModels: ArrayList<ProductApplicableActivityDetailModel>? = null
        private set

    private var skuDialogFragment: ProductSKUDialogFragment? = null

    private var firstScreenFragment: ProductFirstScreenFragment? = null

    private var secondScreenFragment: ProductSecondScreenFragment? = null

    /**
     * Starts true so that onResume sends no page view before any data has loaded.
     */
    private var hasSentGa = true
    /**
     * Sale-page id for which the not-available dialog was last shown. The starting value of -1
     * lets the first call through unless salePageId is itself -1.
     */
    private var notAvailableShownFor = -1
    private var specChartViewData: SpecChartViewData? = null

    @JvmField
    var isCalendarDialogShow: SingleLiveEvent<Boolean> = SingleLiveEvent(false)

    /**
     * Assigned in setupToolbar, which onCreate calls before anything else reads it.
     * onCreateOptionsMenu, onResume, the scroll callbacks and handleScreenSelected all rely on it
     * being initialized.
     */
    private lateinit var productToolbarHelper: ProductToolbarHelper

    internal val progressBarView: ProgressBar by bind(R.id.product_progressbar)

    private val maskView: View by bind(R.id.product_maskview)

    private val disableView: View by bind(R.id.product_disableview)

    private val toolbar: Toolbar by bind(R.id.product_toolbar)

    private val dragLayout: ProducPageViewDragLayout by bind(R.id.product_view_drag_layout)

    private val bottomButton: ProductPageBottomButton by bind(R.id.product_product_page_bottom_button)

    private val bottomShadow: ImageView by bind(R.id.product_bottom_shadow)

    private val floatingToolbox: FloatingToolbox by bind(R.id.product_floating_toolbox)

    private val analyticsManager: AnalyticsManager by lazy { AnalyticsManager.getInstance() }

    /**
     * Read lazily from the global config once, then reused as the recommendation limit for every
     * fetch, including reloads and page changes.
     */
    private val recommendLimit: Int by lazy { NyConfigV2.getSalePageRecommendLimit() }

    /**
     * One data source instance is shared by the page view model factory and the product card view
     * model factory. It is configured with the product card limit config on first access.
     */
    private val multiProductCardDataSource: ProductPageMultiProductCardDataSource by lazy {
        ProductPageMultiProductCardDataSource(this).apply {
            setLimitConfig(ProductCardConfig(this@ProductPageActivity).getLimitConfig())
        }
    }

    /**
     * A single loading dialog instance, reused by the share-to-buy flow and the calendar flow.
     */
    internal val loadingDialog: LoadingDialogFragment = LoadingDialogFragment()

    private val specChartRepo: ProductSpecChartRepo = ProductSpecChartRepo()

    /**
     * Built through createProductPageViewModelFactory, so it receives the shared card data source,
     * both recommendation repos and the spec chart repo.
     */
    private val productPageViewModel: ProductPageViewModel by viewModels { createProductPageViewModelFactory() }

    private val floatingToolboxViewModel: FloatingToolboxViewModel by viewModels()

    private val bottomButtonClickListener: ProductBottomButton.OnButtonClick = object : ProductBottomButton.OnButtonClick {
        // Does nothing while no page is loaded. Otherwise it adds the page id to the
        // "calendaredSalePageIds" string set in shared preferences when the id is missing, then
        // starts creating an on-sale calendar event.
        override fun onNotifyMeClick(v: View) {
            salePageWrapper?.let { salePageWrapper ->
                val prefs = TorlaNixSharedPrefs(this@ProductPageActivity)
                val listForCalendar = prefs.getStringSet("calendaredSalePageIds", HashSet()) ?: HashSet()
                if (!listForCalendar.contains(salePageWrapper.salePageId.toString())) {
                    listForCalendar.add(salePageWrapper.salePageId.toString())
                    prefs.edit().putStringSet("calendaredSalePageIds", listForCalendar).apply()
                }
                createOnSaleCalendarEvent(salePageWrapper)
            }
        }

        // Bundle pages open the bundle web page, sliding up from the bottom, with an add-to-cart
        // action. Pages with SKUs first need a variant, so the SKU dialog opens. Other pages
        // register an alert for the first SKU id and refresh the status when the helper calls
        // back.
        override fun onBackInStockClick(v: View) {
            progressBarView.visibility = View.VISIBLE

            salePageWrapper?.let { sale ->
                if (sale.isSalePageBundle) {
                    NyRouteDestinations.toSalePageBundleWeb(
                        SalePageBundleWebArgs(
                            sale.salePageId.toString(),
                            sale.hiddenCode.toString(),
                            "addToCart",
                            "",
                            "salePage"
                        )
                    ).withInfo {
                        activity {
                            overridePendingTransition(
                                com.torlanix.module.base.R.anim.enter_bottom,
                                com.torlanix.module.base.R.anim.none_anim
                            )
                        }
                    }.navigate(this@ProductPageActivity)
                } else {
                    when {
                        sale.hasSKU() -> {
                            showSkuDialog()
                        }
                        else -> {
                            BackInStockHelper(this@ProductPageActivity)
                                .apply { setProductInfo(null, null, sale.title) }
                                .addBackInStockAlert(
                                    salePageId.toString(),
                                    sale.skuPropertySetList?.firstOrNull()?.SaleProductSKUId?.toString().orEmpty()
                                ) {
                                    updateSalePageStatus()
                                }
                        }
                    }
                }
            }
            progressBarView.visibility = View.GONE
        }

        // Cancels the alert for the first SKU id, or for an empty id when the page has no SKU
        // list. The callback then refreshes the status so the bottom button changes mode.
        override fun onCancelBackInStockClick(v: View) {
            val helper = BackInStockHelper(this@ProductPageActivity)
            helper.setProductInfo(null, null, salePageWrapper?.title)
            helper.cancelBackInStockAlert(
                salePageId.toString(),
                salePageWrapper?.skuPropertySetList?.firstOrNull()?.SaleProductSKUId?.toString().orEmpty()
            ) {
                updateSalePageStatus()
            }
        }

        // Asks for confirmation first. Only the positive button shows the loading dialog, starts
        // share2BuyOnClick in the lifecycle scope and marks the page as shared for the next
        // onResume.
        override fun onShareClick(v: View) {
            QuestionDialogFragment.QuestionDialogFragmentBuilder(this@ProductPageActivity).apply {
                setTitle(R.string.share_to_buy_dialog_title)
                setMessage(R.string.share_to_buy_dialog_message)
                setPositiveButton(R.string.share_to_buy_dialog_share) { _, _ ->
                    loadingDialog.show(supportFragmentManager, "")
                    lifecycleScope.launchEx {
                        share2BuyOnClick(true)
                    }
                    isShareToFacebook = true
                }
                setNegativeButton(R.string.cancel, null)
            }.show()
        }
    }

    /**
     * A finish callback with an empty body, passed to setButtonListeners together with the click
     * listener.
     */
    private val addShoppingCartFinishListener =
        object : ShoppingCartAddShoppingCartBtn.IOnAddShoppingCartFinishListener {
            override fun onFinish() {
            }
        }

    private val productMenuClickedListener = object : ProductMenuClickedListener() {

        // Sends a share GA event whose category depends on shopping-cart mode and a share FA
        // event. It then builds a shareable from the title and id and starts the share in the
        // lifecycle scope. The shareable title is null while no page is loaded.
        override fun onShareIconClicked() {
            progressBarView.visibility = View.VISIBLE

            if (isShoppingCartMode) {
                analyticsManager.sendGaEvent(
                    resources.getString(com.torlanix.module.base.R.string.ga_category_share_shopppingcart_product_page),
                    resources.getString(com.torlanix.module.base.R.string.ga_action_share),
                    salePageId.toString()
                )
            } else {
                analyticsManager.sendGaEvent(
                    resources.getString(com.torlanix.module.base.R.string.ga_category_share_product_page),
                    resources.getString(com.torlanix.module.base.R.string.ga_action_share),
                    salePageId.toString()
                )
            }

            analyticsManager.sendFaEvent(
                resources.getString(com.torlanix.module.base.R.string.fa_share_button),
                null,
                null,
                resources.getString(com.torlanix.module.base.R.string.fa_sale_page),
                salePageId.toString(),
                null
            )

            val shareable = ShareableV2.ProductPageShareable(salePageWrapper?.title, salePageId)
            lifecycleScope.launchEx {
                shareIconClickedAsync(true, shareable)
            }
        }
    }

    /**
     * Also forwards results to the first screen fragment. Nothing is forwarded while that fragment
     * has not been created or restored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        firstScreenFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows a not-available dialog that finishes the activity on OK. Unlike
     * showSalePageNotAvailable, it has no once-per-page guard.
     */
    override fun onClose() {
        AlertDialog.Builder(this)
            .setMessage(R.string.salepage_not_available)
            .setPositiveButton(R.string.ok) { _, _ -> finish() }
            .show()
    }

    /**
     * Fragments are taken back from the saved bundle here, but their data is not reloaded until
     * onResume, because the wrapper is not part of the saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_plus_plus)
        // The rating prompt runs only when the build is not flagged as non-Google-Play.
        if (!NonGooglePlayPrefs.getInstance(this).isNonGooglePlay()) {
            AppRater.appLaunched(this)
        }

        // Route arguments are read first because setupToolbar and setupViews both read
        // isShoppingCartMode. Moving this call later would build the toolbar and the bottom button
        // for the wrong mode.
        getBundleInfo()

        setupToolbar()
        // 資料將保存在Fragment中,可以在螢幕旋轉後重建restoreFragment
        firstScreenFragment = restoreFirstScreenFragment(savedInstanceState)
        if (firstScreenFragment != null) {
            progressBarView.visibility = View.GONE
            maskView.visibility = View.GONE
        }
        // 資料將保存在Fragment中,可以在螢幕旋轉後重建restoreFragment
        secondScreenFragment = restoreSecondScreenFragment(savedInstanceState)

        // Connects screen changes in the drag layout to handleScreenSelected.
        setupViewPager()
        setupViews()
        observeViewModelEvents()

        // The card view model is built last, from a factory over the same lazily created data
        // source that the page view model uses.
        val factory =
            ProductCardViewModelFactory(this, multiProductCardDataSource)
        this.productCardViewModel = ViewModelProvider(this, factory)[ProductCardViewModel::class.java]
    }

    /**
     * Hidden pages get no menu helper, so their toolbar has no product menu. For other pages, once
     * the first screen exists, elevation is set from the current screen, but only when an HTML
     * description exists outside cart mode.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (salePageKind == SalePageKindDef.Hidden) {
            return true
        }
        productToolbarHelper.setMenuHelper(ProductMenuHelper(this, menu, productMenuClickedListener))
        if (firstScreenFragment != null) {
            val currentPagePosition = dragLayout.currentPageIndex
            if (hasBrowseCodeNotShoppingCart()) {
                if (currentPagePosition == 0) {
                    setToolbarAlpha(1f)
                } else {
                    Elevation.elevate(toolbar, Elevation.LevelZero)
                }
            }
        }
        return true
    }

    /**
     * Android calls this after onStart and before onResume. The ids restored here therefore
     * override the route-argument ones before onResume decides whether to reload. salePageKindRaw
     * is not restored; getBundleInfo sets it again in onCreate.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        salePageId = savedInstanceState.getInt("saved.state.key.salepage.id")
        salePageCode = savedInstanceState.getString("saved.state.key.salepage.code")
        isShareToFacebook = savedInstanceState.getBoolean("saved.state.key.share.to.facebook")
        hasSentGa = savedInstanceState.getBoolean("saved.state.key.sent.ga")
        htmlContent = savedInstanceState.getString("saved.state.key.html.content")
        mainImageUrl = savedInstanceState.getString("saved.state.key.url").orEmpty()
    }

    /**
     * Reloads when either the first fragment or the wrapper is missing. That covers the first
     * launch and every recreation, since the wrapper is never saved.
     */
    override fun onResume() {
        super.onResume()
        if (firstScreenFragment == null || salePageWrapper == null) {
            loadSalePage()
        }
        productPageViewModel.onPageResume()
        firstScreenFragment?.let { firstScreenFragment ->
            if (isShareToFacebook) {
                firstScreenFragment.refreshSkuModel()
            }
        }

        bottomButton.setIsShared(isShareToFacebook)

        // Rebinds the bottom button from stored data. When no listing info has arrived yet, it
        // falls back to one with no promotions.
        salePageWrapper?.let { salePageWrapper ->
            bottomButton.bindData(
                salePageWrapper,
                regularOrder,
                memberCollectionIds.orEmpty(),
                listingAdditionalInfo
                    ?: SalePageListingAdditionalInfo(false, emptyList(), null),
                this
            )
        }

        updateSalePageStatus()

        if (mainImageUrl.isNotEmpty()) {
            productToolbarHelper.loadMainImage(ImageLoader.getInstance(this), mainImageUrl)
        }

        // Sends the page view only when data exists and none was sent for this load.
        if (salePageWrapper != null && !hasSentGa) {
            trackPageView()
        }

        floatingToolboxViewModel.refresh()
    }

    /**
     * Stores the fragment references through the fragment manager, plus ids, flags, the HTML
     * content and the image URL. The wrapper and the other loaded data come back through the
     * reload in onResume instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        firstScreenFragment?.let { supportFragmentManager.putFragment(outState, "saved.state.key.first.fragment", it) }
        secondScreenFragment?.let { supportFragmentManager.putFragment(outState, "saved.state.key.second.fragment", it) }
        outState.putBoolean("saved.state.key.share.to.facebook", isShareToFacebook)
        outState.putInt("saved.state.key.salepage.id", salePageId)
        outState.putString("saved.state.key.salepage.code", salePageCode)
        outState.putBoolean("saved.state.key.sent.ga", hasSentGa)
        outState.putString("saved.state.key.html.content", htmlContent)
        outState.putString("saved.state.key.url", mainImageUrl)
    }

    /**
     * Records the current id in browsing history each time the page becomes visible.
     * saveBrowseRecord skips the write when the id is already the last entry.
     */
    override fun onStart() {
        super.onStart()
        saveBrowseRecord(salePageId)
    }

    override fun onStop() {
        // Insider tracking runs before super.onStop.
        InsiderService.trackActivityStop(this)
        super.onStop()
    }

    override fun getToolbarElevation(): Elevation {
        return Elevation.DontChange
    }

    fun isSalePageLoaded(): Boolean {
        return salePageWrapper != null
    }

    // What ProductFirstScreenFragment reads from its host: whether the page's data has arrived,
    // the member's collection ids (the promotion options), the listing info and the regular order.
    fun isAllApiFinished(): Boolean = isSalePageLoaded()
    fun getSalePageExtraData(): List<String> = memberCollectionIds.orEmpty()
    fun getPagerExtraData(): SalePageListingAdditionalInfo? = listingAdditionalInfo
    fun getSelectedSkuData(): SalePageRegularOrder? = regularOrder

    /**
     * Shows the dialog at most once per sale-page id, so repeated status updates for the same page
     * do not stack dialogs. OK finishes the activity.
     */
    private fun showSalePageNotAvailable() {
        if (notAvailableShownFor == salePageId) {
            return
        }
        notAvailableShownFor = salePageId
        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessageResId(R.string.salepage_not_available)
            .setPositiveButton(R.string.ok) { _, _ -> finish() }
            .show()
    }

    /**
     * Codes recognized as "01" and "02" share one message, and "05" gets another. Any other code,
     * including null, passes a null message, so showErrorDialog falls back to the generic text.
     */
    private fun showErrorByCode(errorDisplayCode: String?) {
        val errorDisplayRecognizeCode = ErrorDisplayCodeUtil.getRecognizeCode(errorDisplayCode)

        val errorMessage = when (errorDisplayRecognizeCode) {
            "01" -> getString(R.string.salepage_not_exist_or_closed)
            "02" -> getString(R.string.salepage_not_exist_or_closed)
            "05" -> getString(R.string.salepage_not_start)
            else -> null
        }

        showErrorDialog(errorDisplayCode, errorMessage)
    }

    /**
     * The message is the text followed by the error label and the code in parentheses. Reload
     * calls loadSalePage with the current salePageId, and back finishes the activity.
     */
    private fun showErrorDialog(errorCode: String?, customMsg: String?) {
        val msg = customMsg ?: resources.getString(R.string.salepage_error_message)
        val errMsg = """
            $msg(${resources.getString(R.string.alert_error_code)}:$errorCode)
        """.trimIndent()

        AlertDialogFragment.AlertDialogFragmentBuilder(this)
            .setMessage(errMsg)
            .setPositiveButton(com.torlanix.module.base.R.string.action_reload) { _, _ -> loadSalePage() }
            .setNegativeButton(com.torlanix.module.base.R.string.action_back) { _, _ -> finish() }
            .show()
    }

    /**
     * Returns null when there is no saved bundle. Callers cast with as?, so a fragment of another
     * type also comes back as null.
     */
    private fun restoreFragment(savedInstanceState: Bundle?, tag: String): Fragment? {
        return if (savedInstanceState == null) {
            null
        } else {
            supportFragmentManager.getFragment(savedInstanceState, tag)
        }
    }

    private fun restoreFirstScreenFragment(savedInstanceState: Bundle?): ProductFirstScreenFragment? {
        return restoreFragment(savedInstanceState, "saved.state.key.first.fragment") as? ProductFirstScreenFragment
    }

    private fun restoreSecondScreenFragment(savedInstanceState: Bundle?): ProductSecondScreenFragment? {
        return restoreFragment(savedInstanceState, "saved.state.key.second.fragment") as? ProductSecondScreenFragment
    }

    private fun setupViewPager() {
        dragLayout.setOnScreenSelectedListener { position -> handleScreenSelected(position) }
    }

    /**
     * Starts with the progress bar and the mask visible; onSalePageLoaded hides them. With the new
     * bottom-button UI the button is hidden and the toolbox is pinned to the bottom. Otherwise the
     * button shows and the toolbox sits above it.
     */
    private fun setupViews() {
        findViewById<View>(R.id.product_root_view).setBackgroundColor(Color.WHITE)
        progressBarView.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        // Consume clicks so the content under the mask cannot be touched
        maskView.setOnClickListener { }

        if (NyConfigV2.CustomUi.isNewProductPageBottomButtonUI) {
            hideBottomButton()
        } else {
            setFirstScreenTopLayout()
        }

        // The bottom button stub depends on cart mode, so isShoppingCartMode must already be set
        // here.
        with(bottomButton) {
            inflateStub(isShoppingCartMode)
            setButtonListeners(bottomButtonClickListener, addShoppingCartFinishListener)
        }

        floatingToolbox.setOnScrollToTopListener(this)
        // The floating toolbox stays hidden until a page loads outside cart mode.
        ScrollDetector(floatingToolbox).attachScrollableView(dragLayout) // binding ScrollDetector to floatingToolbox
        floatingToolbox.visibility = View.GONE
    }

    /**
     * Each view-model event maps to one handler: finished data, a page error, a bundle error, and
     * back-in-stock SKU ids that re-derive the button mode.
     */
    private fun observeViewModelEvents() {
        productPageViewModel.salePageRequestFinished.observe(this) {
            handleSalePageRequestFinished(it)
        }
        productPageViewModel.salePageInfoError.observe(this) { event ->
            handleSalePageInfoError(event)
        }
        productPageViewModel.bundleSalePageInfoError.observe(this) { event ->
            handleBundleInfoError(event)
        }
        productPageViewModel.backInStockAlertSkuIdsEvent.observe(this) {
            handleStatusChanged(it)
        }

        floatingToolbox.bindViewModel(floatingToolboxViewModel, this)
    }

    /**
     * Recomputes the mode from the stored wrapper's status. The alert state comes from
     * hasBackInStockAlert, which reads the view model's id set rather than this list.
     */
    private fun handleStatusChanged(statusSkuList: List<String>) {
        salePageWrapper?.let {
            updateBottomButton(SalePageStatus.valueOf(it.statusDef))
        }
    }

    private fun handleBundleInfoError(event: ProductPageViewModel.Event.OnBundleSalePageInfoError) {
        val errMsg = resources.getString(R.string.salepage_bundle_info_error)
        showErrorDialog(event.errorCode, errMsg)
    }

    private fun handleSalePageInfoError(event: ProductPageViewModel.Event.OnSalePageInfoError) {
        showErrorByCode(event.errorCode)
    }

    /**
     * Passes the event fields into onSalePageLoaded's parameters by position. A new event field
     * has to be added to both places in the same order.
     */
    private fun handleSalePageRequestFinished(eventData: ProductPageViewModel.Event.OnSalePageRequestFinished) {
        with(eventData) {
            onSalePageLoaded(
                salePageWrapper,
                layoutTemplateTitles,
                salePageHotList,
                staffBoardRelatedWorks,
                smartTagInfo,
                salePageReviewPreview,
                additionalInfo,
                stockQty,
                regularOrder,
                relatedCategoryList,
                relatedBrandList,
                memberCollectionIds,
                salePageListingAdditionalInfo,
                specChartViewData,
                addOnsInfo,
                staffBoardCoordinateItems,
                bundleInfoData,
            )
        }
    }

    /**
     * In cart mode the navigation icon is a back chevron drawn over a round background, and a tap
     * goes back. Otherwise the drawer icon sits over the same background, and a tap opens the
     * drawer. The right-side image view opens the main image gallery. This runs again after clear
     * when the sale page changes.
     */
    private fun setupToolbar() {
        val imageViewRight = LayoutInflater.from(this).inflate(R.layout.product_customtoolbar, null) as ImageView
        imageViewRight.setOnClickListener(this::openMainImages)

        val drawable: LayerDrawable
        val menuClickListener: View.OnClickListener
        if (isShoppingCartMode) {
            val icon: StateListDrawable = createIconDrawable(
                context = this,
                iconCode = com.torlanix.module.base.R.string.ico_chevron_left,
                iconColor = CmsColor.getInstance().getNavigationIconColor()
            )
            drawable = LayerDrawable(
                arrayOf(
                    getDrawable(R.drawable.btn_product_plus_plus_navi_background),
                    icon
                )
            )
            // The inset applies to layer index 1, the icon, on all four sides, so the icon sits
            // inside the background layer.
            val inset = UnitConverter.getDimensionPixelSize(this, R.dimen.icon_layer_inset)
            drawable.setLayerInset(1, inset, inset, inset, inset)
            menuClickListener = View.OnClickListener(this::onBackClick)
        } else {
            drawable = LayerDrawable(
                arrayOf(
                    getDrawable(R.drawable.btn_product_plus_plus_navi_background),
                    drawerIcon,
                )
            )
            menuClickListener = View.OnClickListener(this::onMenuClick)
        }

        productToolbarHelper = ProductToolbarHelper(
            this,
            toolbar,
            imageViewRight,
            menuClickListener
        )

        toolbar.navigationIcon = drawable
        productToolbarHelper.setup()
    }

    /**
     * Only for logged-in members on a sold-out page without SKUs, it starts a lookup of their
     * back-in-stock alerts. The answer arrives later through backInStockAlertSkuIdsEvent.
     * Meanwhile the button is updated right away with whatever ids are already known.
     */
    private fun updateSalePageStatus() {
        salePageWrapper?.let { sale ->
            if (LoginStatusHelper.isLoggedIn() && !sale.hasSKU()) {
                if (SalePageStatus.valueOf(sale.statusDef) == SalePageStatus.SoldOut) {
                    productPageViewModel.fetchBackInStockAlerts(MemberStorage.getMemberCode(), salePageId.toString())
                }
            }
            updateBottomButton(SalePageStatus.valueOf(sale.statusDef))
        }
    }

    /**
     * A closed or unlisted status also raises the not-available dialog. The mode is then set from
     * the status, the sold-out action, the alert state and the bundle list.
     */
    private fun updateBottomButton(status: SalePageStatus) {
        if (status == SalePageStatus.IsClosed || status == SalePageStatus.UnListing) {
            showSalePageNotAvailable()
        }
        bottomButton.setIsHiddenSalePage(salePageWrapper?.isHiddenSalePage ?: false)
        bottomButton.updateButtonMode(status, salePageWrapper?.soldOutActionType, hasBackInStockAlert(), bundleInfoList)
    }

    /**
     * Checks only pages without SKUs, comparing the first SKU's id as a string. For example, a
     * first SKU id of 42 matches when the view model holds "42".
     */
    private fun hasBackInStockAlert(): Boolean {
        val sale = salePageWrapper
        if (sale != null && !sale.hasSKU()) {
            val skuId = salePageWrapper?.skuPropertySetList?.firstOrNull()?.SaleProductSKUId?.toString()
            if (productPageViewModel.backInStockAlertSkuIds.contains(skuId)) {
                return true
            }
        }
        return false
    }

    /**
     * The category text comes from the kind: hidden, normal, or empty for anything else. Both
     * events carry the advertising id, and the method ends with hasSentGa set to true.
     */
    private fun trackPageView() {
        salePageWrapper?.let { sale ->
            val pageCategory = when (salePageKind) {
                SalePageKindDef.Hidden -> getString(com.torlanix.module.base.R.string.fa_hidden_sale_page)
                SalePageKindDef.Normal -> getString(com.torlanix.module.base.R.string.fa_sale_page)
                else -> ""
            }
            val advertisingId = IdManager.getAdvertisingId()
            analyticsManager.sendViewSalePage(
                this,
                sale.price.toDouble(),
                sale.shopCategoryId,
                sale.salePageId,
                sale.title,
                browseCode,
                advertisingId
            )
            analyticsManager.sendViewItem(
                sale.title,
                sale.salePageId.toString(),
                sale.price.toDouble(),
                pageCategory,
                sale.shopCategoryText,
                sale.shopCategoryId,
                sale.mainImageList.firstOrNull()?.PicUrl.orEmpty(),
                isOrderable(sale),
                advertisingId
            )
            hasSentGa = true
        }
    }

    /**
     * The factory receives the shared data source, two recommendation repos created with this
     * activity, and the spec chart repo field.
     */
    private fun createProductPageViewModelFactory(): ViewModelProvider.Factory {
        return ProductPageViewModelFactory(
            multiProductCardDataSource,
            ProductPageRecommendARepo(this),
            ProductPageRecommendBRepo(this),
            specChartRepo
        )
    }

    /**
     * For example, SoldOut, IsClosed and UnListing give false, and any other status gives true.
     */
    private fun isOrderable(salePageWrapper: SalePageWrapper): Boolean {
        return when (SalePageStatus.valueOf(salePageWrapper.statusDef)) {
            SalePageStatus.SoldOut, SalePageStatus.IsClosed, SalePageStatus.UnListing -> false
            else -> true
        }
    }

    /**
     * Reads the route arguments through the routeArgs delegate. The kind stays raw here and is
     * parsed in loadSalePage.
     */
    private fun getBundleInfo() {
        val args: ProductPageActivityArgs by routeArgs()
        isShoppingCartMode = args.isShoppingCart
        salePageId = args.salePageId
        browseCode = args.browseCode
        salePageCode = args.salePageCode
        salePageKindRaw = args.salePageKind
    }

    /**
     * Parses the kind on every call. Hidden pages fetch by code and do nothing when the code is
     * null. Normal pages fetch by targetSalePageId. Any other kind shows the error dialog with a
     * null code. For hidden pages targetSalePageId is not used.
     */
    private fun loadSalePage(targetSalePageId: Int = salePageId) {
        salePageKind = SalePageKindDef.from(salePageKindRaw)
        when (salePageKind) {
            SalePageKindDef.Hidden -> {
                salePageCode?.let { salePageCode ->
                    productPageViewModel.fetchSalePage(recommendLimit, salePageCode)
                }
            }
            SalePageKindDef.Normal -> {
                productPageViewModel.fetchSalePage(recommendLimit, targetSalePageId.toString())
            }
            else -> {
                showErrorByCode(null)
            }
        }
    }

    /**
     * Keeps a comma-separated id list, oldest first, with at most 20 entries. For example, with
     * record "3,5,9" and id 5, the 5 is removed and appended, giving "3,9,5". A new id arriving
     * when 20 are held drops the first one. An empty record becomes just the id.
     */
    private fun saveBrowseRecord(salePageId: Int) {
        val prefs = TorlaNixSharedPrefs(this)
        val record = prefs.getString("com.torlanix.browse.record", "") ?: ""
        val id = salePageId.toString()
        // Skip only when the last recorded entry is exactly this sale page
        if (record != id && !record.endsWith(",$id")) {
            val newRecord = if (record.isEmpty()) {
                id
            } else {
                val ids = LinkedHashSet<String>()
                ids.addAll(Regex(",").split(record))
                if (ids.contains(id)) {
                    ids.remove(id)
                } else if (ids.size == 20) {
                    // LinkedHashSet iterates in insertion order, so the first element is the
                    // oldest entry.
                    ids.remove(ids.iterator().next())
                }
                ids.add(id)
                ids.joinToString(",")
            }
            prefs.edit().putString("com.torlanix.browse.record", newRecord).apply()
        }
    }

    /**
     * Drops the empty pieces that splitting leaves, such as the one after the last separator.
     */
    private fun removeEmptyStrings(strArr: Array<String>): Array<String> {
        return strArr.filter { it.isNotEmpty() }.toTypedArray()
    }

    /**
     * Stores the data, updates the status and the bottom button, parses the descriptions, and
     * builds the tags and applicable activities. It then refreshes the existing fragments or
     * creates new ones, sends the page view and sets up the floating toolbox. The assignments come
     * before the status update because the helpers read the fields rather than the parameters.
     */
    private fun onSalePageLoaded(
        salePageWrapper: SalePageWrapper,
        layoutTemplateTitles: List<String>,
        salePageHotList: SalePageHotList?,
        staffBoardRelatedWorks: List<StaffBoardCardData>?,
        smartTagInfo: SalePageSmartTagData?,
        salePageReviewPreview: SalePageReviewPreview?,
        additionalInfo: SalePageAdditionalInfo,
        stockQty: Int,
        regularOrder: SalePageRegularOrder?,
        relatedCategoryList: List<RelatedCategory>,
        relatedBrandList: List<RelatedBrandInfo>,
        memberCollectionIds: List<String>,
        salePageListingAdditionalInfo: SalePageListingAdditionalInfo,
        specChartViewData: SpecChartViewData?,
        addOnsInfo: SalePageAddOnsInfo?,
        staffBoardCoordinateItems: List<StaffBoardCardData>?,
        bundleInfoData: List<BundleInfoData>?,
    ) {

        // True only when a page was already shown and the new id differs. It is false on the first
        // load and after recreation, where the stored wrapper is still null.
        val isChangeSalePage = this.salePageWrapper != null && this.salePageWrapper!!.salePageId != salePageWrapper.salePageId
        // A load resets hasSentGa to false, and trackPageView at the end of this method sets it
        // back to true, so a later onResume does not send the page view again.
        if (hasSentGa) {
            hasSentGa = false
        }
        this.memberCollectionIds = memberCollectionIds
        progressBarView.visibility = View.GONE

        // An unconfirmed restricted page gets a disabling overlay and a confirm dialog. Confirming
        // refreshes both screens, and cancelling finishes the activity.
        with(RestrictedProduct) {
            if (salePageWrapper.isRestricted && getRestrictedChangedLiveData().value != true) {
                disableView.visibility = View.VISIBLE
                showConfirmDialog(
                    this@ProductPageActivity,
                    ::reloadRestrictedPage,
                    ::finishOnRestrictedCancel
                )
            } else {
                disableView.visibility = View.GONE
            }
        }

        maskView.visibility = View.GONE

        // Must be assigned before updateSalePageStatus and bottomButton.bindData, which read this
        // field.
        this.salePageWrapper = salePageWrapper
        this.regularOrder = regularOrder

        salePageId = salePageWrapper.salePageId
        updateSalePageStatus()
        staffBoardCards = staffBoardRelatedWorks
        staffBoardCoordinateCards = staffBoardCoordinateItems
        smartTagData = smartTagInfo
        this.salePageHotList = salePageHotList
        this.relatedBrandList = relatedBrandList
        bottomButton.bindData(
                this.salePageWrapper,
                regularOrder,
                memberCollectionIds,
                salePageListingAdditionalInfo,
                this
            )

        this.bundleInfoList = bundleInfoData

        updateBottomButton(SalePageStatus.valueOf(salePageWrapper.statusDef))

        listingAdditionalInfo = salePageListingAdditionalInfo

        // For example, "<ul><li>A</li><li>B</li></ul>" becomes "A</li>B</li>", and splitting on
        // "</li>" gives A, B and an empty piece. The empty piece is removed, leaving A and B. The
        // sub-description below goes through the same steps.
        val shortDesc = removeEmptyStrings(
            salePageWrapper.shortDescription!!.replace("<ul>", "")
                .replace("</ul>", "")
                .replace("<li>", "")
                .split("</li>".toRegex())
                .toTypedArray()
        )

        val layoutTag: Array<String> = layoutTemplateTitles.toTypedArray()
        val description = removeEmptyStrings(
            salePageWrapper.subDescript!!.replace("<ul>", "")
                .replace("</ul>", "")
                .replace("<li>", "")
                .split("</li>".toRegex())
                .toTypedArray()
        )

        // Empty content, or content with an empty body tag, stores null, which also makes
        // hasBrowseCodeNotShoppingCart false.
        additionalInfo.description.content.also {
            if (TextUtils.isEmpty(it) || it.contains("<body></body>")) {
                this.htmlContent = null
            } else {
                this.htmlContent = it
            }
        }

        applicableActivityDetailModels = ApplicableActivityParser().parse(
            salePageWrapper,
            this,
            memberCollectionIds
        )

        val promotionInfoList: List<PromotionInfo> = salePageListingAdditionalInfo.promotionInfoList

        // A config switch can limit the tags to the restricted-purchase ones. Otherwise the full
        // tag list is built from the wrapper.
        val tags: ArrayList<String> = when {
            NyConfigV2.CustomUi.isOnlyShowRestrictedPurchaseTag -> ArrayList<String>().apply {
                addAll(getRestrictedPurchasesByMemberTag(promotionInfoList))
            }
            else -> createTagsFromSalePageWrapper(
                this,
                salePageWrapper,
                promotionInfoList,
                memberCollectionIds,
            )
        }

        // Cart mode clears the parsed applicable activities after parsing, so the public list is
        // empty there.
        if (isShoppingCartMode) {
            applicableActivityDetailModels?.clear()
        }

        if (this.salePageWrapper != null) {
            if (salePageWrapper.imageList.isNotEmpty()) {
                // The URL is made by prefixing "https:" and appending ".png" to the first image's
                // PicUrl. openMainImages builds gallery URLs the same way.
                mainImageUrl = "https:" + salePageWrapper.imageList.firstOrNull()?.PicUrl + ".png"
                productToolbarHelper.loadMainImage(ImageLoader.getInstance(this@ProductPageActivity), mainImageUrl)
            } else {
                mainImageUrl = ""
            }
        } else {
            mainImageUrl = ""
        }

        serviceType = salePageWrapper.serviceTye
        this.specChartViewData = specChartViewData

        // Store-only products hide the bottom button and move the toolbox to the bottom edge.
        val isOnlyInStore = salePageWrapper.salePageInfo.data.isOnlyInStore
        if (isOnlyInStore) {
            hideBottomButton()
        }

        // Refreshes in place when both fragments exist and the page did not change, which covers
        // recreation and a reload of the same page. Otherwise new fragments are created from this
        // load's data.
        if (firstScreenFragment != null && secondScreenFragment != null && !isChangeSalePage) {
            firstScreenFragment?.refreshAllItems()
            secondScreenFragment?.refreshSalePage()
        } else {
            firstScreenFragment =
                ProductFirstScreenFragment.newInstance(
                    isShoppingCartMode,
                    salePageId,
                    tags,
                    shortDesc,
                    layoutTag,
                    salePageReviewPreview,
                    stockQty,
                    regularOrder?.regularOrderProvider,
                    specChartViewData,
                    addOnsInfo,
                    bundleInfoData.orEmpty(),
                    isShoppingCartMode,
                    isOnlyInStore
                )
            secondScreenFragment =
                ProductSecondScreenFragment.newInstance(
                    salePageId,
                    additionalInfo.spec.content,
                    description,
                    htmlContent,
                    salePageWrapper.shopCategoryId,
                    salePageWrapper.shopCategoryText,
                    !isShoppingCartMode,
                    hasBrowseCodeNotShoppingCart(),
                    !isShoppingCartMode,
                    ArrayList(additionalInfo.extraItems),
                    salePageReviewPreview,
                    ArrayList(relatedCategoryList),
                )
            when {
                // On a page change the toolbar is rebuilt and both fragments are replaced. Pending
                // transactions are executed right away so the new fragments are attached before
                // resetScreen returns to the first screen.
                isChangeSalePage -> {
                    productToolbarHelper.clear()
                    setupToolbar()
                    productToolbarHelper.loadMainImage(ImageLoader.getInstance(this@ProductPageActivity), mainImageUrl)
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.product_first_screen_framelayout, firstScreenFragment ?: throw NullPointerException())
                        .replace(R.id.product_second_screen_framelayout, secondScreenFragment ?: throw NullPointerException())
                        .commitAllowingStateLoss()
                    supportFragmentManager.executePendingTransactions()
                    dragLayout.resetScreen()
                }
                else -> {
                    // The first load adds both fragments. commitAllowingStateLoss lets the commit
                    // go through even when the data arrives after the state has been saved.
                    supportFragmentManager.beginTransaction()
                        .add(R.id.product_first_screen_framelayout, firstScreenFragment ?: throw NullPointerException())
                        .add(R.id.product_second_screen_framelayout, secondScreenFragment ?: throw NullPointerException())
                        .commitAllowingStateLoss()
                }
            }

        }

        // Sends the page view for this load.
        trackPageView()

        // For example, title "Cap" and id 12 give "salepageName=Cap&salepageId=12". Hidden pages
        // use the hidden code as the id. Values are appended as they are, without encoding.
        if (!isShoppingCartMode) {
            val queriesStr = StringBuilder()
                .append("salepageName=").append(salePageWrapper.title).append("&")
                .append(
                    if (salePageWrapper.isHiddenSalePage) {
                        "salepageId=" + salePageWrapper.hiddenCode
                    } else {
                        "salepageId=" + salePageWrapper.salePageId
                    }
                )
            val floatingToolbox = findViewById<FloatingToolbox>(R.id.product_floating_toolbox)
            floatingToolbox.visibility = View.VISIBLE
            floatingToolbox.setQueryString(queriesStr.toString())
        }
    }

    private fun setToolbarAlpha(toolbarAlpha: Float) {
        // Any alpha of 1 or more elevates to level one; anything lower removes elevation.
        if (toolbarAlpha >= 1f) {
           Elevation.elevate(toolbar, Elevation.LevelOne)
        } else {
            Elevation.elevate(toolbar, Elevation.LevelZero)
        }
    }

    private fun onBackClick(view: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onMenuClick(view: View) {
        openDrawer()
    }

    /**
     * Scrolls the drag layout back to the first screen, then scrolls the first fragment's own
     * content to its top.
     */
    override fun onScrollToTop() {
        dragLayout.scrollToFirstScreen()
        firstScreenFragment?.scrollToTop()
    }

    /**
     * Shows progress and loads the chosen id. Because the ids differ, onSalePageLoaded then
     * replaces the fragments and resets the screen.
     */
    override fun onSalePageChanged(salePageId: Int) {
        progressBarView.visibility = View.VISIBLE
        loadSalePage(salePageId)
    }

    override fun scrollToSecondScreen() {
        dragLayout.scrollToSecondScreen()
    }

    /**
     * Cart mode opens the cart web view helper. Otherwise ProductPlusWebActivity gets the content
     * in its webview-content extra.
     */
    override fun navigateToWebView(content: String) {
        if (isShoppingCartMode) {
            ActivityNavUtils.openShoppingCartWebView(this, content)
        } else {
            startActivity(Intent(this, ProductPlusWebActivity::class.java).putExtra("com.torlanix.product.productplus.webviewContent", content))
        }
    }

    /**
     * Opens the spec chart web page with the chart's URL and title.
     */
    override fun openSpecChart(specChartViewData: SpecChartViewData) {
        NyRouteDestinations.toProductSpecChartWeb(
            ProductSpecChartWebActivityArgs(
                specChartViewData.url,
                specChartViewData.title
            )
        ).apply {
            navigate(this@ProductPageActivity)
        }
    }

    /**
     * Dismisses any previous SKU dialog so only one is shown. The mode follows cart mode, and
     * confirming adds to the cart. The spec chart fields are null when the page has no chart data.
     */
    override fun showSkuDialog() {
        skuDialogFragment?.dismiss()
        val mode: AddShoppingCartModeDefault =
            if (isShoppingCartMode) ShoppingCartProductContentMode() else ProductContentMode()
        skuDialogFragment = ProductSKUDialogFragment.newInstance(
            salePageWrapper,
            regularOrder,
            mode,
            SkuConfirmBehavior.AddToCart,
            null,
            SpecChartData(specChartViewData?.title, specChartViewData?.chartId, specChartViewData?.chartType),
            memberCollectionIds ?: emptyList()
        )
        skuDialogFragment?.show(supportFragmentManager, "TagSKU")
    }

    /**
     * Compares against the stored state so each animation runs once per crossing. A missing first
     * fragment counts as not scrolled past the header.
     */
    override fun onFirstScreenScroll(scrollY: Int) {
        val isScrolledPastHeader = firstScreenFragment?.isPagerFullyScrolled() ?: false
        if (isToolbarElevated != isScrolledPastHeader) {
            isToolbarElevated = isScrolledPastHeader
            if (isToolbarElevated) {
                productToolbarHelper.animateToSolidToolbar()
            } else {
                productToolbarHelper.animateToTransparentToolbar()
            }
        }
    }

    /**
     * Shows the button and its shadow. The toolbox rule changes from bottom-aligned to above the
     * button, since the two rules would conflict.
     */
    private fun setFirstScreenTopLayout() {
        bottomButton.visibility = View.VISIBLE
        bottomShadow.visibility = View.VISIBLE

        val floatingToolboxLayoutParam =
            floatingToolbox.layoutParams as RelativeLayout.LayoutParams
        floatingToolboxLayoutParam.addRule(RelativeLayout.ABOVE, R.id.product_product_page_bottom_button)
        floatingToolboxLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        floatingToolbox.layoutParams = floatingToolboxLayoutParam
    }

    /**
     * Hides the button and its shadow and pins the toolbox to the parent bottom, removing the rule
     * that placed it above the button.
     */
    private fun hideBottomButton() {
        bottomButton.visibility = View.GONE
        bottomShadow.visibility = View.GONE

        val floatingToolboxLayoutParam =
            floatingToolbox.layoutParams as RelativeLayout.LayoutParams
        floatingToolboxLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        floatingToolboxLayoutParam.removeRule(RelativeLayout.ABOVE)
        floatingToolbox.layoutParams = floatingToolboxLayoutParam
    }

    /**
     * The parameters match a dialog click listener, so it can be passed to showConfirmDialog as a
     * reference. It hides the overlay and refreshes both screens.
     */
    private fun reloadRestrictedPage(d: DialogInterface, which: Int) {
        disableView.visibility = View.GONE
        firstScreenFragment?.refreshAllItems()
        secondScreenFragment?.onRestrictedConfirmed()
    }

    /**
     * Also passed as a dialog click reference. It closes the page when the restriction is
     * declined.
     */
    private fun finishOnRestrictedCancel(d: DialogInterface, which: Int) {
        finish()
    }

    /**
     * True when an HTML description exists and the page is not in cart mode.
     */
    private fun hasBrowseCodeNotShoppingCart(): Boolean {
        return htmlContent != null && !isShoppingCartMode
    }

    /**
     * Opens the gallery at index 0 with every main image. It does nothing before a page loads or
     * when the list is empty.
     */
    private fun openMainImages(view: View) {

        if (salePageWrapper == null) {
            return
        }

        if (!salePageWrapper?.mainImageList.isNullOrEmpty()) {
            val imageUrls = ArrayList(
                salePageWrapper!!.mainImageList.map { it ->
                    "https:" + it.PicUrl + ".png"
                }
            )
            ActivityNavUtils.openImageGallery(this, imageUrls, 0, null, -1)
        }
    }

    /**
     * On the first screen the toolbar is elevated, solid or transparent depending on the pager
     * scroll, and shows the pull-up hint, and the second screen is told it is left. On the second
     * screen the toolbar is solid, the hint is hidden and the second screen is entered.
     */
    private fun handleScreenSelected(position: Int) {
        when (position) {
            0 -> { // first screen
                setToolbarAlpha(1f)
                if (firstScreenFragment?.isPagerFullyScrolled() == true) {
                    productToolbarHelper.showSolidToolbar()
                } else {
                    productToolbarHelper.showTransparentToolbar()
                }
                firstScreenFragment?.showPleasePullUp()
                secondScreenFragment?.onScreenLeave()
            }

            1 -> { // second screen
                if (hasBrowseCodeNotShoppingCart()) {
                    Elevation.elevate(toolbar, Elevation.LevelZero)
                }
                productToolbarHelper.showSolidToolbar()
                firstScreenFragment?.hidePleasePullUp()
                secondScreenFragment?.onScreenEnter()
            }
        }
    }

    /**
     * Runs only when a selling start time exists. It shows the loading dialog and passes the start
     * time in milliseconds, as a string, to the async helper.
     */
    private fun createOnSaleCalendarEvent(salePage: SalePageWrapper?) {
        if (salePage?.sellingStartDateTime != null) {
            val time = salePage.sellingStartDateTime.timeLong.toString()
            loadingDialog.show(supportFragmentManager, "")

            lifecycleScope.launchEx {
                createOnSaleCalendarEventAsync(true, salePage, time)
            }
        }
    }

    /**
     * When opening fails with any other intent type, it retries once with ACTION_INSERT. A failed
     * insert only prints the stack trace, so the recursion stops after that retry.
     */
    internal fun startCalendarIntent(
        intentType: String,
        salePageWrapper: SalePageWrapper?,
        dateTimeInMillis: String,
        link: String
    ) {
        try {
            ActivityNavUtils.openCalendarIntent(this, intentType, salePageWrapper, dateTimeInMillis, link)
        } catch (e: Exception) {
            if (intentType == Intent.ACTION_INSERT) {
                e.printStackTrace()
            } else {
                startCalendarIntent(Intent.ACTION_INSERT, salePageWrapper, dateTimeInMillis, link)
            }
        }
    }

    companion object {

        /**
         * Builds one member-only label from the promotions. Collection promotions win and give the
         * loyalty label. Exactly one tier promotion gives its member card name. More than one
         * gives the loyalty label, and none gives an empty string. For example, two tier
         * promotions and no collection promotion give the loyalty label.
         */
        private fun getMemberOnlyActivityTag(
            context: Context,
            salePageWrapper: SalePageWrapper,
            memberCollectionIds: List<String>
        ): String {
            val memberTierPromotions = salePageWrapper.promotions.filter { promotion ->
                val targetMemberType = promotion.promotionEngineTargetMemberType ?: TargetMemberType.Unknown
                val tierList = promotion.promotionTargetMemberTierList
                // Keeps tier-targeted promotions that list at least one tier.
                targetMemberType == TargetMemberType.MemberTier && tierList!!.isNotEmpty()
            }

            val memberCollectionPromotions = salePageWrapper.promotions.filter { promotion ->
                val targetMemberType = promotion.promotionEngineTargetMemberType ?: TargetMemberType.Unknown
                val memberCollectionId = promotion.promotionEngineMemberCollectionId
                val displaySetting = promotion.displaySetting ?: PromotionDisplaySetting.Unknown
                // Collection promotions count when the member matches the collection, or, without
                // a matching check, when the id is missing or the display setting is not Member.
                if (targetMemberType == TargetMemberType.MemberCollection) {
                    if (memberCollectionId != null && displaySetting == PromotionDisplaySetting.Member) {
                        MemberCollectionMatcher.isMatched(memberCollectionIds, listOf(memberCollectionId))
                    } else {
                        true
                    }
                } else {
                    false
                }
            }

            return when {
                memberCollectionPromotions.isNotEmpty() -> context.getString(
                    com.torlanix.module.base.R.string.promotion_member_loyalty,
                    context.getString(R.string.loyalty)
                )
                memberTierPromotions.size == 1 -> context.getString(
                    com.torlanix.module.base.R.string.promotion_member_loyalty,
                    PromoteHelper.getMemberCardDisplayName(
                        context,
                        memberTierPromotions.first().promotionTargetMemberTierList.first().crmShopMemberCardName
                    )
                )
                memberTierPromotions.size > 1 -> context.getString(
                    com.torlanix.module.base.R.string.promotion_member_loyalty,
                    context.getString(R.string.loyalty)
                )
                else -> ""
            }
        }

        /**
         * Keeps restricted-purchase promotions, newest id first. For example, ids 3 and 7 give 7's
         * tag text, then 3's.
         */
        private fun getRestrictedPurchasesByMemberTag(promotionInfoList: List<PromotionInfo>): List<String> {
            return promotionInfoList
                .filter { it.promotionType == SalePagePromotion.RestrictedPurchasesByMember }
                .sortedByDescending { it.promotionId }
                .map { it.tagText }
        }

        /**
         * Builds the tag list in a fixed order: target region, restricted purchase, member-only,
         * points pay, app-only, exclusives, the shipping-type tags, gift, free shipping, purchase
         * extra, oversea shipping and virtual product. Each tag is added only when its condition
         * holds, so the list can be empty.
         */
        @JvmStatic
        fun createTagsFromSalePageWrapper(
            context: Context,
            mSalePageWrapper: SalePageWrapper,
            promotionInfoList: List<PromotionInfo>,
            memberCollectionIds: List<String>
        ): ArrayList<String> {
            val tags = ArrayList<String>()

            val targetRegionPromotion = mSalePageWrapper.promotions.firstOrNull { promotion ->
                TargetRegionType.from(promotion.targetRegionTypeDef) == TargetRegionType.CountryRegion
            }
            if (targetRegionPromotion != null) {
                tags.add(context.getString(R.string.product_tags_target_region))
            }

            tags.addAll(getRestrictedPurchasesByMemberTag(promotionInfoList))

            val memberOnlyActivityTag = getMemberOnlyActivityTag(context, mSalePageWrapper, memberCollectionIds)
            if (memberOnlyActivityTag.isNotEmpty()) {
                tags.add(memberOnlyActivityTag)
            }

            // With SKU points pay enabled, the wrapper's display check decides. Otherwise the
            // plain points-pay flag does.
            val isPointsPay = if (NyConfigV2.getConfig().isEnableSkuPointsPay) {
                mSalePageWrapper.shouldShowWhenDisplayPointsPayProduct()
            } else {
                mSalePageWrapper.isPointsPayProduct
            }
            if (isPointsPay) {
                tags.add(context.getString(R.string.product_tags_points_pay))
            }

            if (mSalePageWrapper.isAPPOnlyPromotion) {
                tags.add(context.getString(R.string.product_tags_app_only_promotion))
            }

            if (mSalePageWrapper.isHiddenSalePage) {
                tags.add(context.getString(R.string.product_tag_exclusives))
            }

            // Both shipping-type checks read the first major item, so at most one of these two
            // tags is added.
            if (mSalePageWrapper.majorList.firstOrNull()?.ShippingTypeDef == 7) {
                tags.add(context.getString(R.string.product_tag_regular_order))
            }

            if (mSalePageWrapper.majorList.firstOrNull()?.ShippingTypeDef == 8) {
                tags.add(context.getString(R.string.product_tag_partial_pickup))
            }

            if (mSalePageWrapper.gifts!!.isNotEmpty()) {
                tags.add(context.getString(R.string.product_tag_gift_with_purchase))
            }

            mSalePageWrapper.freeShippingTag?.let {
                tags.add(it)
            }

            if (mSalePageWrapper.isPurchaseExtra) {
                tags.add(context.getString(R.string.product_tag_purchase_extra))
            }

            if (mSalePageWrapper.canOverseaShipping) {
                tags.add(context.getString(R.string.product_tag_oversea_shipping))
            }

            // A virtual-product tag is added only when the display type is recognized and a tag
            // text exists for it.
            if (SalePageWrapperUtils.isVirtualProduct(mSalePageWrapper)) {
                val type = VirtualProductType.from(mSalePageWrapper.majorList.firstOrNull()?.VirtualProductDisplayTypeDef)
                if (type != null) {
                    getVirtualProductTag(type, context)?.let {
                        tags.add(it)
                    }
                }
            }

            return tags
        }
    }
}
