/*
 * Runs a promotion detail screen: an info header with a once-per-second countdown, a ViewPager2 of
 * sale page lists (one page per promotion group, or two fixed tabs for free-gift promotions), and
 * a basket bar along the bottom. PromoteDetailPresenter loads the data and calls back into the
 * public methods here to fill the views, tabs, basket and dialogs. Item clicks from the list
 * fragments come back through one shared listener that records the chosen wrapper before the
 * presenter is asked to add it. The add then completes through a sticky BasketSkuEvent from the
 * SKU dialog or through the web page's activity result; both reuse the recorded wrapper, position
 * and tab id. Lifecycle order matters: onAttach supplies the context and toolbar controller,
 * onCreateView builds the presenter and adapter, onStart starts the timer and EventBus
 * registration, onResume loads or refreshes, and onStop undoes all of it and disposes the
 * presenter.
 */
package com.torlanix.module.promotion.ui.v3

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torlanix.TorlaNixApp
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.router.args.toProductPage
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.navigator.argument.provider.PromotionDetailInfoArgumentProvider
import com.torlanix.base.utils.navigator.argument.provider.PromotionPageArgumentProvider
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.custom.NyBottomSheetDialogFragment
import com.torlanix.base.views.custom.TagSpan
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.categorytree.CategoryTreeBottomSheetDialogFragment
import com.torlanix.categorytree.CategoryTreeBottomSheetViewModel
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.enumator.SalePageStatus
import com.torlanix.data.model.category.Category
import com.torlanix.data.model.promotion.v3.PromotionEngineCalculateSalePage
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.data.model.promotion.v3.PromotionEngineGroup
import com.torlanix.data.model.promotion.v3.PromotionEngineTypeEnum
import com.torlanix.data.model.promotion.v3.RelatedItemGroupEntity
import com.torlanix.data.model.promotion.v3.SalePage
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.event.BasketSkuEvent
import com.torlanix.event.ShoppingCartRefreshEvent
import com.torlanix.module.base.R
import com.torlanix.module.promotion.ui.v2.IToolbarController
import com.torlanix.module.promotion.ui.v3.basket.OnAddItemOverBuyMaxCountListener
import com.torlanix.module.promotion.ui.v3.basket.PromotionBasketLayout
import com.torlanix.module.promotion.ui.v3.data.PromotionRewardType
import com.torlanix.module.promotion.ui.v3.detail.PromotionDetailGiftInfoView
import com.torlanix.module.promotion.ui.v3.detail.PromotionDetailGiftItem
import com.torlanix.module.promotion.ui.v3.detail.PromotionDetailInfoView
import com.torlanix.module.promotion.ui.v3.detailpage.PromotionDetailInfoActivity
import com.torlanix.module.promotion.ui.v3.salepagelist.PromoteDetailAdapter
import com.torlanix.module.promotion.ui.v3.salepagelist.PromoteSalePageListViewPagerAdapter
import com.torlanix.module.promotion.ui.v3.salepagelist.wrapper.PromotionSalePageWrapper
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.product.data.PromotionInfo
import com.torlanix.product.sku.ProductSKUDialogFragment
import com.torlanix.product.sku.repo.SkuConfirmBehavior
import com.torlanix.ui.AddShoppingCartModeDefault
import com.torlanix.ui.PromoteV2Mode
import com.torlanix.ui.ShoppingCartPromoteV2Mode
import com.torlanix.ui.addshoppingcart.SalePagePromotionInfoProcessor
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.web.nywebview.jsireceiver.triggerapp.AppAddToBasketEventData
import com.torlanix.web.nywebview.salepagebundle.SalePageBundleWebActivity

import java.math.BigDecimal
import java.util.Queue
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view side of PromoteDetailPresenter, which calls its public methods. As a
 * NewLoadMoreScrollListener.Loadable it asks the presenter for the next page of sale pages when a
 * list scrolls near its end.
 */
class PromoteDetailFragment : ActionBarFragment(), NewLoadMoreScrollListener.Loadable {

    /**
     * Assigned in onAttach. onCreateView reads it to initialise the repository, and the tab
     * listeners read it to resolve the transparent colour, so neither can run before the fragment
     * is attached.
     */
    lateinit var fragmentContext: Context

    /**
     * Created in onCreateView from the fragment arguments. trackScreen, onActivityCreated and
     * onResume all read it, so they depend on onCreateView having run first.
     */
    lateinit var presenter: PromoteDetailPresenter
    lateinit var viewPagerAdapter: PromoteSalePageListViewPagerAdapter
    /**
     * The wrapper chosen by the last add-to-basket click. handleAddToBasketResult, the
     * BasketSkuEvent handler and the cart refresh handler mark it for refresh and add to the
     * basket under it; it stays null until the first click.
     */
    var selectedWrapper: PromotionSalePageWrapper? = null
    /**
     * Index in the current list to scroll back to after an add. showSkuDialog and
     * launchSalePageWeb set it before the dialog or page opens.
     */
    var selectedPosition = 0
    /**
     * Cleared by both activity-result callbacks so that the onResume which follows the return does
     * not call presenter.refresh. onResume sets it back to true at its end.
     */
    private var shouldRefresh = true
    /**
     * Id of the tab the pending add came from. It is passed to basketLayout.addItem and used to
     * find the list fragment to scroll.
     */
    private var tagId = ""

    /**
     * Set in onCreateView. Every lazy view below looks itself up in this view on first access and
     * keeps that result for the life of the fragment instance, so none of them can be touched
     * before onCreateView.
     */
    private lateinit var rootView: View

    private val progressBar by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.promote_progressbar) as ProgressBar }
    /**
     * The JvmName renames the generated getter. Without it, the private property getter
     * getProgressMask would have the same JVM signature as the public getProgressMask() below, and
     * the class would not compile; the other annotated views avoid the same clash.
     */
    @get:JvmName("progressMaskView") private val progressMask: View by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.promote_progressbar_mask) }
    @get:JvmName("basketLayoutView") private val basketLayout by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.basket_layout) as PromotionBasketLayout }
    @get:JvmName("detailLayoutContainerView") private val detailLayoutContainer: ConstraintLayout by lazy { rootView.findViewById<ConstraintLayout>(com.torlanix.module.promotion.R.id.promotion_engine_detail_layout_container) }
    @get:JvmName("infoViewView") private val infoView by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.promotion_detail_info_view) as PromotionDetailInfoView }
    @get:JvmName("giftInfoViewView") private val giftInfoView: PromotionDetailGiftInfoView by lazy { rootView.findViewById<PromotionDetailGiftInfoView>(com.torlanix.module.promotion.R.id.promotion_detail_gift_info_view) }
    @get:JvmName("tabLayoutContainerView") private val tabLayoutContainer by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.promotion_engine_tab_layout_container) as ConstraintLayout }
    @get:JvmName("tabLayoutView") private val tabLayout by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.promotion_engine_tab_layout) as TabLayout }
    @get:JvmName("appBarLayoutView") private val appBarLayout by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.promotion_engine_appbar_layout) as AppBarLayout }
    @get:JvmName("viewPagerView") private val viewPager by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.promote_engine_view_pager) as ViewPager2 }
    @get:JvmName("tabHintDialogView") private val tabHintDialog by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.promotion_tab_hint_dialog) as ConstraintLayout }
    @get:JvmName("hintTitleViewView") private val hintTitleView by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.hint_title) as TextView }
    @get:JvmName("hintTextViewView") private val hintTextView by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.hint_text) as TextView }
    @get:JvmName("okButtonView") private val okButton by lazy { rootView.findViewById<View>(com.torlanix.module.promotion.R.id.ok_btn) as Button }

    /**
     * Scoped to the activity, so every fragment of that activity that asks with activityViewModels
     * gets this same instance. setCategories writes the category list into it.
     */
    private val categoryTreeViewModel: CategoryTreeBottomSheetViewModel by activityViewModels()

    // ToolbarController 會在 Attach 時設定
    private lateinit var toolbarController: IToolbarController
    /**
     * Replaced on every startTimer, and cancelled in onStop and when the promotion-ended dialog
     * appears.
     */
    private var timer: Timer? = null
    /**
     * The same listener is handed to every sale-page list fragment by refreshSalePageLists. It is
     * re-attached every time the lists are re-bound.
     */
    private val itemClickListener = object : PromoteDetailAdapter.PromoteItemClickListener {
        override fun onSalePageClick(data: SalePage) {
            val salePageId = data.salePageId.toInt()
            NyRouteDestinations.toProductPage(
                salePageId,
                presenter.isShoppingCart,
            ).navigate(activity)
        }

        override fun onCategoryClick(data: CategoryTreeItem) {
            // Opens the category tree sheet with the tapped category id in its arguments under
            // KEY_CATEGORY_TREE_SELECTED_ID. The picked category is routed to onSelectCategory.
            CategoryTreeBottomSheetDialogFragment()
                .apply {
                    setOnCategorySelectedListener {
                        onSelectCategory(it)
                    }
                    arguments = Bundle().apply {
                        putInt(
                            KEY_CATEGORY_TREE_SELECTED_ID,
                            data.categoryId
                        )
                    }
                }.show(requireActivity().supportFragmentManager, "PromotionCategory")
        }

        override fun onAddToBasketClick(data: PromotionSalePageWrapper, position: Int) {
            // The progress overlay stays up until a later path hides it, for example the
            // BasketSkuEvent handler. The wrapper is stored before the presenter call so that
            // whichever result comes back attaches to this item.
            showProgress()
            selectedWrapper = data
            presenter.addToBasket(selectedWrapper, position)
        }
    }
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment. The timer's task
     * runs on the timer's own thread, so it posts refreshRunnable through this handler to update
     * the countdown view on that Looper's thread.
     */
    private val handler: Handler = Handler()
    private val refreshRunnable: Runnable = Runnable {
        infoView.updateCountdown()
    }

    /**
     * registerForActivityResult must be called before the fragment reaches CREATED. Registering in
     * field initialisers meets that requirement.
     */
    private val salePageLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onSalePageResult(it) }
    private val promotionDetailLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onPromotionDetailResult(it) }

    /**
     * Sends the analytics screen event with the promotion id as the extra value. onResume calls
     * it, so it is sent on every return to the screen.
     */
    private fun trackScreen() {
        AnalyticsManager.getInstance().sendFaScreenName(
            getString(R.string.fa_promotion_detail),
            getString(com.torlanix.module.promotion.R.string.strings_promote_promote_activity_title),
            presenter.promotionId.toString()
        )
    }

    /**
     * The order of steps matters. The presenter's selected category and sale pages are reset
     * first, then every list fragment is emptied and re-bound to the now-reset lists, and only
     * then is the first page for the new category loaded. This keeps items from the old category
     * from showing while the load runs.
     */
    private fun onSelectCategory(categoryTreeItem: CategoryTreeItem) {
        showProgress()
        presenter.setSelectedCategory(categoryTreeItem)
        presenter.resetSalePages()
        refreshFragmentsAfterBasket()
        refreshSalePageLists()
        presenter.loadSalePages()
    }

    /**
     * Forwards to onTabHintAction, which only acts while the hint dialog is visible.
     */
    private fun onEngineTypeClick(promotionEngineTypeEnum: PromotionEngineTypeEnum?, it: View) {
        onTabHintAction(promotionEngineTypeEnum)
    }

    private fun cancelTimer() {
        timer?.cancel()
    }

    /**
     * Any previous timer is cancelled first so that repeated onStart calls never stack timers. A
     * cancelled Timer cannot be rescheduled, so a new one is created each time. The 1000 ms delay
     * and 1000 ms period make the countdown tick once per second, starting one second after
     * onStart.
     */
    private fun startTimer() {
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                handler.post(refreshRunnable)
            }
        }, 1000, 1000)
    }

    /**
     * The refresh is suppressed whatever the result code is. Only RESULT_OK adds the item that
     * came back from the web page to the basket.
     */
    private fun onSalePageResult(activityResult: ActivityResult) {
        shouldRefresh = false
        if (activityResult.resultCode == Activity.RESULT_OK) {
            handleAddToBasketResult(activityResult)
        }
    }

    /**
     * The info page returns nothing that is used. Its only effect is to skip the refresh in the
     * following onResume.
     */
    private fun onPromotionDetailResult(activityResult: ActivityResult) {
        shouldRefresh = false
    }

    /**
     * The timer is cancelled first so the countdown stops ticking behind the dialog. The dialog
     * cannot be cancelled, so its only way out is OK, which finishes the activity.
     */
    private fun showPromotionEndedDialog() {
        timer?.cancel()
        AlertDialog.Builder(requireActivity())
            .setTitle(getString(com.torlanix.module.promotion.R.string.strings_promotion_discount_is_end))
            .setCancelable(false)
            .setMessage(getString(com.torlanix.module.promotion.R.string.strings_promotion_discount_click_back_to_previous_page))
            .setPositiveButton(getString(com.torlanix.R.string.ok)) { _, _ ->
                finishActivityOnConfirm()
            }.show()
    }

    private fun finishActivityOnConfirm() {
        activity?.finish()
    }

    /**
     * Used for discount-group tabs. Each tab gets the custom_tab layout, and its text view shows
     * the coloured title and optional tag built by buildTabTitle. If the tab has no custom view,
     * the title is not set.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.setCustomView(com.torlanix.module.promotion.R.layout.custom_tab)
        val customView = tab.customView
        if (customView != null) {
            val tabTitle = customView.findViewById<View>(com.torlanix.module.promotion.R.id.tabText) as TextView
            tabTitle.text = buildTabTitle(position)
        }
    }

    /**
     * Used for free-gift tabs. Only positions 0 and 1 receive a title; any other position is left
     * with no text.
     */
    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        when (position) {
            0 -> {
                tab.text = getString(com.torlanix.module.promotion.R.string.tab_must_buy_items)
            }
            1 -> {
                tab.text = getString(com.torlanix.module.promotion.R.string.tab_promotion_items)
            }
        }
    }

    /**
     * The detail data is passed twice: as a parcelable inside a nested bundle, and as the
     * promotion id (0 when the data is null). The result only reaches onPromotionDetailResult.
     */
    private fun openPromotionInfo(promotionEngineDetailData: PromotionEngineDetailData?) {
        val intent = Intent(requireActivity(), PromotionDetailInfoActivity::class.java)
        val bundle = Bundle().apply {
            putParcelable("com.torlanix.promoteinfo.activity.data", promotionEngineDetailData)
        }
        intent.putExtras(
            PromotionDetailInfoArgumentProvider.BundleBuilder()
                .setPromotionId(promotionEngineDetailData?.promotionId ?: 0)
                .setBundle(bundle)
                .setIsShoppingCart(presenter.isShoppingCart)
                .build()
        )
        promotionDetailLauncher.launch(intent)
    }

    private fun setupToolbar() {
        toolbarController.setToolbarColor(
            CmsColor.getInstance().getToolbarBackgroundColor()
        )
    }

    /**
     * Reward-point promotions get their own action bar title. Every other reward type uses the
     * general promotion title.
     */
    private fun onRewardTypeChanged(promotionRewardType: PromotionRewardType) {
        if (promotionRewardType == PromotionRewardType.RewardPoint) {
            setActionBarTitle(com.torlanix.module.promotion.R.string.strings_promote_reward_points_activity_title)
        } else {
            setActionBarTitle(com.torlanix.module.promotion.R.string.strings_promote_promote_activity_title)
        }
    }

    private fun onBasketLoginVisibilityChanged(isShow: Boolean) {
        updateBasketLoginVisibility(isShow)
    }

    private fun finishActivityOnOk() {
        activity?.finish()
    }

    /**
     * The item is removed first. scrollToBasketSalePage then scrolls the list only when that sale
     * page no longer has any entry in the basket, and it always re-binds the lists.
     */
    private fun deleteBasketItem(
        salePageId: Long,
        skuId: Long,
        relatedItemGroupEntity: List<RelatedItemGroupEntity>?,
        itemPosition: Int,
    ) {
        basketLayout.removeItem(salePageId, skuId, relatedItemGroupEntity, itemPosition)
        scrollToBasketSalePage(salePageId)
    }

    /**
     * Only asks the presenter to move the item. This method does not change the basket itself.
     */
    private fun moveBasketItemToFavorite(
        salePageId: Long,
        skuId: Long,
        relatedItemGroupEntity: List<RelatedItemGroupEntity>?,
        itemPosition: Int,
    ) {
        updateBasketItem(salePageId, skuId, relatedItemGroupEntity, itemPosition)
    }

    private fun dismissDialog(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
    }

    /**
     * Dismissing before showing the next message keeps only one dialog of the chain on screen at a
     * time.
     */
    private fun showNextMessageOnConfirm(dialogInterface: DialogInterface, messageQueue: Queue<String>) {
        dialogInterface.dismiss()
        showNextQueuedMessage(messageQueue)
    }

    private fun finishActivityOnCancel() {
        activity?.finish()
    }

    private fun onTabSelectedAt(position: Int) {
        applyTabColor(position)
    }

    private fun openAppSettings() {
        ActivityNavUtils.navigateToAppSettings(requireActivity())
    }

    private fun confirmRestrictedProduct(wrapper: PromotionSalePageWrapper?, position: Int) {
        presenter.addToBasket(wrapper, position)
    }

    /**
     * Adds an item directly with quantity 1, using the first SKU of the sale page and the
     * wrapper's list price. first() throws NoSuchElementException if skuPropertySetList is empty,
     * so the sale page must have at least one SKU. Unlike the SKU-dialog and web paths, the sixth
     * argument is false, and no points, pair price or related groups are passed.
     */
    fun addSalePageToBasket(
        salePageWrapper: SalePageWrapper,
        wrapper: PromotionSalePageWrapper,
        position: Int,
        selectedTabId: String,
    ) {
        wrapper.setNeedRefresh(true)
        val skuId = salePageWrapper.skuPropertySetList.first().SaleProductSKUId
        val price = wrapper.salePageData.price
        val title = salePageWrapper.title
        basketLayout.addItem(
            wrapper,
            skuId.toLong(), 1, "", price, false, title, selectedTabId, null,
            null, null, null,
            object : OnAddItemOverBuyMaxCountListener {
                override fun onOverMaxCount(maxCount: Int) {
                    showMaxCountToast(maxCount)
                }
            }
        )
        scrollToSalePage(position, selectedTabId)
    }

    /**
     * An animator added with an empty state set matches every state. The app bar therefore holds 1
     * dp of elevation (converted to pixels) whatever state it is in.
     */
    fun applyAppBarElevation() {
        appBarLayout.stateListAnimator =
            StateListAnimator().apply {
                addState(
                    intArrayOf(),
                    ObjectAnimator.ofFloat(
                        view,
                        "elevation",
                        UnitConverter.dpToPx(1f, resources.displayMetrics).toFloat()
                    )
                )
            }
    }

    /**
     * The app bar's elevation is set by applyAppBarElevation when the tabs are set up, not through
     * this value.
     */
    override fun getElevation(): Elevation = Elevation.DontChange

    fun clearBasket() {
        basketLayout.setItems(emptyList())
    }

    fun updateBasketLoginVisibility(isShow: Boolean) {
        basketLayout.setBasketLoginVisibility(isShow)
    }

    fun updateShoppingCartItems(shoppingCartSalePage: ArrayList<PromotionEngineCalculateSalePage>) {
        basketLayout.setShoppingCartItems(shoppingCartSalePage)
    }

    fun setCategories(list: List<Category>) {
        categoryTreeViewModel.setCategories(list)
    }

    /**
     * Scrolls the list only when the sale page has no entry left in basketMap and the presenter
     * finds it in the current tab (-1 means not found). The lists are re-bound in every case.
     */
    fun scrollToBasketSalePage(salePageId: Long) {
        if (salePageId !in basketLayout.basketMap) {
            val salePagePosition = presenter.findSalePagePosition(salePageId)
            if (salePagePosition != -1) {
                scrollToSalePage(salePagePosition, presenter.currentTabId)
            }
        }
        refreshSalePageLists()
    }

    fun getBasketItems(): List<PromotionEngineCalculateSalePage> {
        return basketLayout.basketItemList
    }

    fun showDetailInfo(data: PromotionEngineDetailData?) {
        infoView.setDetailData(data) {
            showPromotionEndedDialog()
        }
    }

    /**
     * Example: title "Snacks", colour "#FF5500" and tag "HOT" give "Snacks HOT". "Snacks" is drawn
     * in #FF5500, and "HOT" becomes a filled pill with white text and a #FF5500 border. If the
     * colour fails isValidColor, cms_color_black replaces it for both the text and the border. If
     * there are no wrappers, the title is empty.
     */
    fun buildTabTitle(position: Int): CharSequence {
        val title = viewPagerAdapter.fragmentWrappers?.get(position)?.title.orEmpty()

        val hexColor = viewPagerAdapter.fragmentWrappers?.get(position)?.colorCode ?: ""
        val builder = SpannableStringBuilder(title)

        val textColor = when {
            CmsColor.getInstance().isValidColor(hexColor) -> Color.parseColor(hexColor)
            else -> resources.getColor(R.color.cms_color_black)
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later at the end from taking this colour,
        // so the space and the tag are not tinted by this span.
        builder.setSpan(
            ForegroundColorSpan(textColor),
            0,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val tag = viewPagerAdapter.fragmentWrappers?.get(position)?.tag
        if (!tag.isNullOrEmpty()) {
            builder.append(" ")
            val start = builder.length
            builder.append(viewPagerAdapter.fragmentWrappers?.get(position)?.tag.orEmpty())
            val end = builder.length

            val borderColor = when {
                CmsColor.getInstance().isValidColor(hexColor) -> Color.parseColor(hexColor)
                else -> resources.getColor(R.color.cms_color_black)
            }
            // Sizes are converted from dp: 10 dp text, 8 dp height, 7 dp corner radius and 7 dp
            // right padding. The fill uses borderColor because the paint style is FILL_AND_STROKE.
            val tagSpan = TagSpan(
                style = Paint.Style.FILL_AND_STROKE,
                textColor = resources.getColor(R.color.cms_color_white),
                borderColor = borderColor,
                textSize = UnitConverter.dpToPx(10f, resources.displayMetrics),
                height = UnitConverter.dpToPx(8f, resources.displayMetrics),
                borderRadius = UnitConverter.dpToPx(7f, resources.displayMetrics),
                paddingRight = UnitConverter.dpToPx(7f, resources.displayMetrics)
            )
            builder.setSpan(tagSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return builder
    }

    fun getAppBarLayout(): AppBarLayout {
        return appBarLayout
    }

    /**
     * GONE also removes the container from layout, so the space it took is given back to the
     * neighbouring views.
     */
    fun setBasketVisibility(isVisible: Boolean) {
        detailLayoutContainer.visibility = when {
            isVisible -> View.VISIBLE
            else -> View.GONE
        }
    }

    fun getBasketLayout(): PromotionBasketLayout {
        return basketLayout
    }

    /**
     * An empty gift list hides the gift view and leaves its old content unchanged. Otherwise the
     * view is shown and filled.
     */
    fun setGiftItems(detail: PromotionEngineDetailData, data: List<PromotionDetailGiftItem>) {
        if (data.isEmpty()) {
            giftInfoView.visibility = View.GONE
        } else {
            giftInfoView.visibility = View.VISIBLE
            giftInfoView.setGiftData(detail, data)
        }
    }

    fun getDetailLayoutContainer(): ConstraintLayout {
        return detailLayoutContainer
    }

    /**
     * Attaches the mediator so tabs follow the pager, clears the background of each tab view, and
     * tints tab 0 as the initial selection. The listener then tints each newly selected tab and
     * clears the one just left.
     */
    fun setupDiscountGroupTabs() {
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            configureTab(tab, position)
        }.attach()

        // 取得內部的 LinearLayout，設置其背景
        val tabStripGroup: ViewGroup? = findTabStripGroup(tabLayout)
        // The tab strip is child 0 of the TabLayout. If that child is not a ViewGroup, this block
        // is skipped.
        tabStripGroup?.apply {
            repeat(childCount) { i ->
                getChildAt(i).setBackgroundColor(fragmentContext.resources.getColor(R.color.transparent, null))
            }
        }

        applyTabColor(0)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                onTabSelectedAt(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Clears only the tab being left. The newly selected tab is tinted by
                // applyTabColor in onTabSelected.
                findTabView(tabLayout, tab.position)?.setBackgroundColor(fragmentContext.resources.getColor(R.color.transparent, null))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // do nothing
            }
        })
    }

    fun getProgressMask(): View {
        return progressMask
    }

    /**
     * If the adapter has created no fragments yet, only a log line is written and the data waits
     * for a later call. Otherwise each fragment receives the presenter's list for its own tab id,
     * together with the shared click listener.
     */
    fun refreshSalePageLists() {
        if (viewPagerAdapter.fragments.size == 0) {
            NyCrashlytics.getInstance().log("no Fragment when init api calls are done")
        } else {
            viewPagerAdapter.fragments.forEach { fragment ->
                fragment.setSalePageList(presenter.getSalePageList(fragment.tabId))
                fragment.setItemClickListener(itemClickListener)
            }
        }
    }

    fun getGiftInfoView(): PromotionDetailGiftInfoView {
        return giftInfoView
    }

    fun notifySalePageFragments() {
        viewPagerAdapter.fragments.forEach { fragment ->
            fragment.notifyDataChanged()
        }
    }

    fun getInfoView(): PromotionDetailInfoView {
        return infoView
    }

    /**
     * Two-tab layout for free-gift promotions. MODE_FIXED with GRAVITY_FILL splits the width
     * evenly between the tabs, and both the indicator and the selected text use the theme colour.
     */
    fun setupFreeGiftTabs() {
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            setTabTitle(tab, position)
        }.attach()
        tabLayout.setSelectedTabIndicatorColor(CmsColor.getInstance().getThemeColor())
        tabLayout.setTabTextColors(
            CmsColor.getInstance().getDefaultTextColor(),
            CmsColor.getInstance().getThemeColor()
        )
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
    }

    fun getTabHintDialog(): ConstraintLayout {
        return tabHintDialog
    }

    fun getOkButton(): Button {
        return okButton
    }

    /**
     * Sets the offscreen limit to the number of groups, so every group page is kept alive beside
     * the current one. ViewPager2 rejects a limit of 0 with IllegalArgumentException, so groupList
     * must not be empty here.
     */
    fun setPromotionGroups(groupList: List<PromotionEngineGroup>) {
        viewPagerAdapter.setGroups(groupList)
        viewPagerAdapter.notifyDataSetChanged()
        viewPager.offscreenPageLimit = groupList.size
    }

    fun getHintTextView(): TextView {
        return hintTextView
    }

    fun setInfoImage(imageUrl: String) {
        getInfoView().setImage(imageUrl)
    }

    fun getHintTitleView(): TextView {
        return hintTitleView
    }

    fun setInfoMemberLevelText(text: String) {
        getInfoView().setMemberLevelText(text)
    }

    fun getTabLayout(): TabLayout {
        return tabLayout
    }

    fun setDetailClickListener(data: PromotionEngineDetailData?) {
        getInfoView().setOnClickDetailListener {
            openPromotionInfo(data)
        }
    }

    fun getTabLayoutContainer(): ConstraintLayout {
        return tabLayoutContainer
    }

    fun getViewPager(): ViewPager2 {
        return viewPager
    }

    fun setRules(rules: List<String>, isBulleted: Boolean) {
        getInfoView().setRules(rules, isBulleted)
    }

    /**
     * Counts the entries of the rank_icons array resource in the application's resources. The
     * TypedArray is recycled before the count is returned.
     */
    @SuppressLint("Recycle")
    fun getRankIconCount(): Int {
        val typedArray = TorlaNixApp.getInstance().resources.obtainTypedArray(com.torlanix.R.array.rank_icons)
        val count = typedArray.length()
        typedArray.recycle()
        return count
    }

    /**
     * Resets every tab count, then sums the quantities for each key of groupedBasketItemList.
     * Example: a group holding items with qty 2 and 3 gets a count of 5. Groups with nothing in
     * the basket keep the reset count.
     */
    fun refreshBasketQuantities() {
        viewPagerAdapter.resetItemCounts()
        for (list in basketLayout.groupedBasketItemList.keys) {
            val groupList =
                basketLayout.groupedBasketItemList.get(list)
            var totalCount = 0
            groupList?.forEach {
                totalCount += it.qty
            }
            viewPagerAdapter.setItemCount(list, totalCount)
        }
        viewPagerAdapter.notifyDataSetChanged()
    }

    /**
     * runCatching turns a ClassCastException from the strip cast into null. getChildAt returns
     * null for a position with no child.
     */
    fun findTabView(tabLayout: TabLayout, position: Int): View? {
        return runCatching {
            val tabStrip = tabLayout.getChildAt(0) as ViewGroup
            tabStrip.getChildAt(position)
        }.getOrNull()
    }

    /**
     * Indexes promotionEngineGroups directly, outside any runCatching, so position must be below
     * the group count. If the colour fails isValidColor, neither the indicator nor the tab
     * background changes.
     */
    fun applyTabColor(position: Int) {
        val hexColor = presenter.promotionEngineGroups[position].colorCode

        // 檢查顏色是否有效
        if (!CmsColor.getInstance().isValidColor(hexColor)) {
            return
        }
        val color = Color.parseColor(hexColor)

        // 更新指示線顏色
        tabLayout.setSelectedTabIndicatorColor(color)

        // 更新 TabItem 背景
        findTabView(tabLayout, position)?.let {
            // Example: "#3366FF" becomes "#1A3366FF". The alpha 0x1A is 26 of 255, roughly 10%
            // opacity, over the same RGB.
            val transparentColor = Color.parseColor(hexColor.replace("#", "#1A")) // 10% 透明
            it.setBackgroundColor(transparentColor)
        }
    }

    private fun findTabStripGroup(tabLayout: TabLayout): ViewGroup? {
        return runCatching {
            tabLayout.getChildAt(0) as? ViewGroup
        }.getOrNull()
    }

    /**
     * Elevation and the visible container are applied for every type. Only the two listed engine
     * types get a mediator; for any other type the container is shown with no tabs attached.
     */
    @SuppressLint("MissingInflatedId")
    fun setupTabs(promotionEngineType: PromotionEngineTypeEnum?) {
        applyAppBarElevation()
        tabLayoutContainer.visibility = View.VISIBLE
        when (promotionEngineType) {
            PromotionEngineTypeEnum.DiscountReachGroupsPiece -> {
                setupDiscountGroupTabs()
            }
            PromotionEngineTypeEnum.DiscountReachPriceWithFreeGift -> {
                setupFreeGiftTabs()
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * From API 33 the typed getParcelableExtra overload is used; older versions use the generic
     * one. Fields missing from the result become 0, an empty string or BigDecimal(0). Nothing is
     * added if no wrapper was selected.
     */
    private fun handleAddToBasketResult(activityResult: ActivityResult) {
        val appAddToBasketEventData = (
            if (Build.VERSION.SDK_INT >= 33) {
                activityResult.data?.getParcelableExtra(
                    EXTRA_DATA,
                    AppAddToBasketEventData::class.java
                )
            } else {
                activityResult.data?.getParcelableExtra<AppAddToBasketEventData>(EXTRA_DATA)
            }
            )
        val wrapper = selectedWrapper ?: return
        wrapper.setNeedRefresh(true)
        basketLayout.addItem(
            wrapper,
            appAddToBasketEventData?.saleProductSkuId ?: 0L,
            appAddToBasketEventData?.qty ?: 0,
            appAddToBasketEventData?.skuPropertyName ?: "",
            appAddToBasketEventData?.price ?: BigDecimal(0),
            true,
            appAddToBasketEventData?.title ?: "",
            tagId,
            appAddToBasketEventData?.pairsPoints,
            appAddToBasketEventData?.pairsPrice,
            appAddToBasketEventData?.pointsPayId,
            appAddToBasketEventData?.relatedItemGroups?.let { relatedItemGroups ->
                relatedItemGroups.map { relatedItemGroup ->
                    RelatedItemGroupEntity(
                        null,
                        relatedItemGroup.relatedItems
                            ?.map { relatedItemEntity ->
                                com.torlanix.data.model.promotion.v3.RelatedItem(
                                    relatedItemEntity.itemCode,
                                    relatedItemEntity.salePageId,
                                    relatedItemEntity.qty,
                                    relatedItemEntity.saleProductSkuId,
                                    relatedItemEntity.saleProductId,
                                    null,
                                    appAddToBasketEventData?.qty?.let { basketQty ->
                                        (relatedItemEntity.qty ?: 0) / basketQty
                                    } ?: 0
                                )
                            },
                        relatedItemGroup.title
                    )
                }
            },
            object : OnAddItemOverBuyMaxCountListener {
                override fun onOverMaxCount(maxCount: Int) {
                    showMaxCountToast(maxCount)
                }
            }
        )
        scrollToSalePage(selectedPosition, tagId)
    }

    /**
     * Does nothing for a null type or while the hint dialog is hidden. Otherwise the presenter is
     * told the hint was confirmed, and the dialog is hidden.
     */
    fun onTabHintAction(promotionEngineType: PromotionEngineTypeEnum?) {
        promotionEngineType?.let {
            if (getTabHintDialog().visibility == View.VISIBLE) {
                presenter.onTabHintConfirmed(it)
                hideTabHint()
            }
        }
    }

    fun setTopBlockTitle(topBlockTitle: String) {
        getInfoView().setTopBlock(topBlockTitle)
    }

    fun resetInfoView() {
        getInfoView().reset()
    }

    /**
     * The type must be set before setup, because setup's last argument reads
     * basketLayout.promotionEngineType back. That argument is true only for
     * DiscountReachGroupsPiece.
     */
    fun setPromotionEngineType(type: PromotionEngineTypeEnum?) {
        basketLayout.setPromotionEngineType(type)
        basketLayout.setup(
            requireActivity(),
            presenter.promotionId,
            NyConfigV2.currencyMark,
            presenter.isShoppingCart,
            presenter.promotionEngineGroups,
            basketLayout.promotionEngineType ==
                PromotionEngineTypeEnum.DiscountReachGroupsPiece
        )
        basketLayout.setOnBasketItemClickListener(
            object : PromotionBasketLayout.OnBasketItemClickListener {
                override fun onMinusClick(
                    salePageId: Long,
                    skuId: Long,
                    skuText: String,
                    price: BigDecimal,
                    imageUrl: String,
                    title: String,
                    maxQty: Int,
                    relatedItemGroups: List<RelatedItemGroupEntity>?,
                ) {
                    // Minus and plus change the quantity by one step, using the same sale page,
                    // SKU and related groups that identify the basket line.
                    basketLayout.changeItemQty(salePageId, skuId, relatedItemGroups, -1)
                }

                override fun onPlusClick(
                    salePageId: Long,
                    skuId: Long,
                    skuText: String,
                    price: BigDecimal,
                    imageUrl: String,
                    title: String,
                    maxQty: Int,
                    relatedItemGroups: List<RelatedItemGroupEntity>?,
                ) {
                    basketLayout.changeItemQty(salePageId, skuId, relatedItemGroups, 1)
                }

                override fun onDeleteClick(
                    salePageId: Long,
                    skuId: Long,
                    relatedItemGroups: List<RelatedItemGroupEntity>?,
                    title: String,
                    itemPosition: Int,
                ) {
                    // Delete and remove both open the same three-option dialog. Note that title
                    // comes last in onRemoveItem's parameters but first in
                    // showDeleteBasketItemDialog's.
                    showDeleteBasketItemDialog(
                        title,
                        salePageId,
                        skuId,
                        relatedItemGroups,
                        itemPosition
                    )
                }

                override fun onRemoveItem(
                    salePageId: Long,
                    skuId: Long,
                    relatedItemGroups: List<RelatedItemGroupEntity>?,
                    itemPosition: Int,
                    title: String,
                ) {
                    showDeleteBasketItemDialog(
                        title,
                        salePageId,
                        skuId,
                        relatedItemGroups,
                        itemPosition
                    )
                }

                override fun onHideLoading() {
                    hideProgress()
                }

                override fun onShowLoading() {
                    showProgress()
                }

                override fun onError(errMsg: String) {
                    // After a basket error, the dialog's button finishes the activity.
                    DialogUtils.showErrorDialog(context, errMsg) { _, _ -> activity?.finish() }
                }

                override fun onRedirectToGroup(redirectGroupTitle: String) {
                    // The first group whose title matches is used. If no title matches,
                    // indexOfFirst gives -1, which ViewPager2 clamps to page 0.
                    val groupTitleIndex =
                        presenter
                            .promotionEngineGroups
                            .map { group -> group.title }.indexOfFirst { groupTitle ->
                                groupTitle == redirectGroupTitle
                            }
                    viewPager.setCurrentItem(groupTitleIndex, true)
                }

                override fun onItemClick(salePageId: Long) {
                    scrollToBasketSalePage(salePageId)
                }

                override fun onLoginResult() {
                    presenter.refresh()
                }

                override fun onOverMaxQty(maxQty: Int) {
                    context?.let {
                        ContextUtils.showLongToast(
                            it,
                            getString(com.torlanix.module.promotion.R.string.promote_selling_qty_message, maxQty.toString())
                        )
                    }
                }

                // Any basket change recomputes the per-tab item counts.
                override fun onBasketChanged() {
                    refreshBasketQuantities()
                }

                override fun onGoToPromotionPage() {
                    // Opens the new-promotion scheme route for this promotion, carrying the same
                    // shopping-cart flag.
                    NyRouteDestinations.createSchemeRoute(
                        bundle = PromotionPageArgumentProvider.BundleBuilder().setPromotionId(
                            presenter.promotionId
                        ).setIsShoppingCart(presenter.isShoppingCart).build(),
                        scheme = getString(R.string.scheme_new_promotion)
                    ).navigate(getContext())
                }

                // The type string is not used here.
                override fun onTypeChanged(type: String) {
                }
            }
        )
    }

    fun clearInfoView() {
        getInfoView().clear()
    }

    /**
     * Both observers are bound to viewLifecycleOwner, which already exists while onCreateView
     * runs. They are removed when the fragment's view is destroyed.
     */
    fun observeLiveData() {
        presenter.rewardType.observe(viewLifecycleOwner) {
            onRewardTypeChanged(it)
        }

        presenter.basketLoginVisibility.observe(viewLifecycleOwner) { isShow ->
            onBasketLoginVisibilityChanged(isShow)
        }
    }

    fun showInfoLoading() {
        getInfoView().showLoading()
    }

    fun hideInfoLoading() {
        getInfoView().hideLoading()
    }

    fun hideTabHint() {
        getTabHintDialog().visibility = View.GONE
    }

    /**
     * The dialog cannot be cancelled. Its only button finishes the activity.
     */
    fun showMessageDialog(message: String) {
        AlertDialog.Builder(requireActivity())
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(getString(com.torlanix.R.string.ok)) { _, _ ->
                finishActivityOnOk()
            }.show()
    }

    /**
     * The bar and its mask are always shown and hidden together.
     */
    fun showProgress() {
        progressBar.visibility = View.VISIBLE
        progressMask.visibility = View.VISIBLE
    }

    fun hideTabContainer() {
        getTabLayoutContainer().visibility = View.GONE
    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
        progressMask.visibility = View.GONE
    }

    fun showSalePageError() {
        context?.let {
            ContextUtils.showToast(
                it,
                context?.getString(com.torlanix.R.string.salepage_error_message) ?: ""
            )
        }
    }

    fun showPromotionInfos(promotionList: List<PromotionInfo>) {
        SalePagePromotionInfoProcessor.showPromotionList(requireContext(), promotionList)
    }

    fun showDeleteBasketItemDialog(
        title: String,
        salePageId: Long,
        saleProductSkuId: Long,
        relatedItemGroupEntity: List<RelatedItemGroupEntity>?,
        itemPosition: Int,
    ) {
        // The three choices are delete, move to favourites, and cancel. Both item actions receive
        // the same sale page, SKU, related groups and position.
        DialogUtils.showThreeOptionDialog(
            context,
            title,
            getString(com.torlanix.module.promotion.R.string.basket_delete_item),
            { _, _ ->
                deleteBasketItem(
                    salePageId,
                    saleProductSkuId,
                    relatedItemGroupEntity,
                    itemPosition
                )
            },
            getString(com.torlanix.module.promotion.R.string.basket_move_to_fav),
            { _, _ ->
                moveBasketItemToFavorite(
                    salePageId,
                    saleProductSkuId,
                    relatedItemGroupEntity,
                    itemPosition
                )
            },
            getString(com.torlanix.R.string.cancel),
            { dialog, _ ->
                dismissDialog(dialog)
            },
            null
        )
    }

    fun showDiscountEndedMessage() {
        showMessageDialog(getString(com.torlanix.module.promotion.R.string.strings_promotion_discount_is_end))
    }

    fun showNotStartedMessage() {
        showMessageDialog(getString(com.torlanix.module.promotion.R.string.promotion_has_not_yet_begun))
    }

    /**
     * poll removes the head of the queue. Confirming shows the next message, so a queue of two
     * shows two dialogs in turn, and an empty queue shows nothing. The other button finishes the
     * activity at once and leaves the remaining messages unshown.
     */
    fun showNextQueuedMessage(messageQueue: Queue<String>) {
        messageQueue.poll()?.let {
            DialogUtils.showTwoButtonDialog(
                requireContext(),
                getString(com.torlanix.module.promotion.R.string.promotion_dialog_title),
                it,
                getString(com.torlanix.module.promotion.R.string.promotion_dialog_close_btn_not_match_member_level),
                { dialog, _ -> showNextMessageOnConfirm(dialog, messageQueue) },
                getString(com.torlanix.module.promotion.R.string.promotion_dialog_btn_go_to_promotion_list),
                { _, _ -> finishActivityOnCancel() },
                false,
                null
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the presenter's shopping-cart flag is already available.
        NyBottomNavigationViewUtils.updateVisibility(activity, presenter.isShoppingCart)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.fragmentContext = context
        // toolbarController is set only when the host implements IToolbarController. setupToolbar
        // in onCreateView reads it, and a lateinit read before assignment throws, so the host must
        // implement the interface.
        if (context is IToolbarController) {
            toolbarController = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated with no parent, so the root element's layout parameters are not applied at
        // inflation. The view is returned unattached.
        rootView = inflater.inflate(
            com.torlanix.module.promotion.R.layout.promotion_engine_fragment_layout,
            null
        )
        // Missing arguments default to promotion id 0 and a non-cart context.
        val promotionId = arguments?.getInt(KEY_PROMOTION_ID, 0) ?: 0
        val isShoppingCart = arguments?.getBoolean(KEY_IS_SHOPPING_CART, false) ?: false
        presenter = PromoteDetailPresenter(
            this,
            promotionId,
            isShoppingCart,
            PromoteDetailRepo().apply {
                // The repository is initialised with the context saved in onAttach.
                init(fragmentContext)
            }
        )

        viewPagerAdapter = PromoteSalePageListViewPagerAdapter(
            this
        )
        viewPager.adapter = viewPagerAdapter
        // Swiping is disabled, so pages change only through tab taps and setCurrentItem.
        viewPager.isUserInputEnabled = false
        setupToolbar()

        trackScreenName(
            getString(R.string.ga_promote_detail_page)
        )
        observeLiveData()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every page change, from a tab tap or a redirect, tells the presenter which tab
                // is now current.
                presenter.selectTab(position)
            }
        })
        // An initial limit of 3. setPromotionGroups later replaces it with the group count.
        viewPager.offscreenPageLimit = 3
        return rootView
    }

    /**
     * Because the subscription is sticky, the latest ShoppingCartRefreshEvent is delivered as soon
     * as onStart registers. This handler does not remove the sticky event, so it runs again on
     * later registrations.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ShoppingCartRefreshEvent) {
        selectedWrapper?.setNeedRefresh(true)
        refreshSalePageLists()
    }

    override fun onResume() {
        super.onResume()
        trackScreen()

        // The first resume loads everything. Later resumes refresh, unless the resume comes right
        // after a launched activity returned.
        if (presenter.isDataLoaded) {
            if (shouldRefresh) {
                presenter.refresh()
            }
        } else {
            presenter.loadData()
        }

        // onActivityResult 執行後會補呼叫本函式，但後續並沒有其他動作，因此把旗標拉回來。
        shouldRefresh = true
    }

    override fun onStart() {
        super.onStart()
        // The timer starts before EventBus registration. Sticky events delivered during register
        // therefore find the countdown already running.
        startTimer()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // The presenter is disposed on every stop. This is why the next onResume, with the data
        // already loaded, refreshes instead of doing nothing.
        presenter.dispose()
        cancelTimer()
    }

    fun showMaxCountToast(maxCount: Int) {
        Toast.makeText(
            getContext(),
            getString(com.torlanix.module.promotion.R.string.promote_selling_qty_message, maxCount.toString()),
            Toast.LENGTH_LONG
        ).show()
    }

    fun showSalePagePromotionInfo(salePageId: Int) {
        SalePagePromotionInfoProcessor.showSalePagePromotion(requireContext(), salePageId)
    }

    override fun setTitle(title: String) {
        getInfoView().setTitle(title)
    }

    fun showRestrictedProductDialog(wrapper: PromotionSalePageWrapper?, position: Int) {
        RestrictedProduct.showRestrictedDialog(requireContext()) { _, _ ->
            confirmRestrictedProduct(wrapper, position)
        }
    }

    /**
     * Progress is shown even when the data is not loaded yet; in that case no further page is
     * requested.
     */
    override fun onLoadMore() {
        showProgress()
        if (presenter.isDataLoaded) {
            presenter.loadMoreSalePages()
        }
    }

    fun updateBasketItem(
        salePageId: Long,
        skuId: Long,
        relatedItemGroupEntity: List<RelatedItemGroupEntity>?,
        position: Int,
    ) {
        presenter.moveToFavorite(
            salePageId,
            skuId,
            relatedItemGroupEntity,
            position
        )
    }

    /**
     * The mode depends on the cart context. Position and tag id are stored so that the
     * BasketSkuEvent handler can add and scroll to the item later. The dialog gets its own copy of
     * the basket list, and it is shown in the child fragment manager.
     */
    fun showSkuDialog(position: Int, salePageWrapper: SalePageWrapper?, tagId: String) {
        val addShoppingCartMode: AddShoppingCartModeDefault =
            when {
                presenter.isShoppingCart -> ShoppingCartPromoteV2Mode()
                else -> PromoteV2Mode()
            }

        selectedPosition = position
        this.tagId = tagId
        val dialog: NyBottomSheetDialogFragment = ProductSKUDialogFragment.newInstance(
            salePageWrapper,
            null,
            addShoppingCartMode,
            SkuConfirmBehavior.AddToBasket,
            basketLayout.basketItemList.toMutableList(),
            presenter.salePageListingAdditionalInfo?.specChartData,
            presenter.discountThresholdFreeShipping
        )
        dialog.show(childFragmentManager, "TagSKU")
    }

    /**
     * Position and tag id are stored before the null check, for handleAddToBasketResult. From API
     * 34 overrideActivityTransition sets the bottom-entry animation; older versions call
     * overridePendingTransition right after the launch. A null wrapper opens nothing.
     */
    fun launchSalePageWeb(position: Int, salePageWrapper: SalePageWrapper?, tagId: String) {
        selectedPosition = position
        this.tagId = tagId
        salePageWrapper?.let {
            val salePageId = salePageWrapper.salePageId.toString()
            val intent = Intent(requireActivity(), SalePageBundleWebActivity::class.java)
            intent.putExtras(
                SalePageBundleWebArgs(
                    salePageId,
                    "",
                    "addToBasket",
                    "",
                    null
                ).toBundle()
            )
            salePageLauncher.launch(intent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                requireActivity().overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN,
                    R.anim.enter_bottom,
                    com.torlanix.R.anim.none_anim
                )
            } else {
                requireActivity().overridePendingTransition(
                    R.anim.enter_bottom,
                    com.torlanix.R.anim.none_anim
                )
            }
        }
    }

    fun showSalePageStatusToast(status: SalePageStatus) {
        // UnListing and IsClosed share the same message. Any other status produces a toast with
        // empty text.
        val toastMsg = when (status) {
            // 商品未開賣
            SalePageStatus.NoStart -> {
                getContext()?.getString(com.torlanix.R.string.salepage_not_start) ?: ""
            }
            // 商品已售完
            SalePageStatus.SoldOut -> {
                getContext()?.getString(com.torlanix.R.string.btn_label_soldout) ?: ""
            }
            // 商品未上架
            SalePageStatus.UnListing -> {
                getContext()?.getString(com.torlanix.R.string.salepage_not_available) ?: ""
            }
            // 商品已下架
            SalePageStatus.IsClosed -> {
                getContext()?.getString(com.torlanix.R.string.salepage_not_available) ?: ""
            }
            // 其他狀況
            else -> {
                ""
            }
        }
        getContext()?.let { ContextUtils.showToast(it, toastMsg) }
    }

    /**
     * Hands the tab's current list and the target position to the fragment for that tab id. If no
     * fragment has that id, nothing happens.
     */
    fun scrollToSalePage(salePagePosition: Int, currentTabId: String) {
        viewPagerAdapter.findFragment(currentTabId)?.updateSalePageList(
            presenter.getSalePageList(currentTabId),
            salePagePosition
        )
    }

    /**
     * The dialog's single button opens this app's system settings screen.
     */
    fun showErrorDialog(message: String) {
        DialogUtils.showSingleButtonDialog(
            requireActivity(),
            message,
            false,
            requireActivity().getString(R.string.ok)
        ) { _, _ -> openAppSettings() }
    }

    /**
     * Only removes the line from the basket. It does not scroll or re-bind the lists.
     */
    fun updateBasketSku(
        salePageId: Long,
        skuId: Long,
        relatedItemGroupEntity: List<RelatedItemGroupEntity>?,
        position: Int,
    ) {
        basketLayout.removeItem(
            salePageId,
            skuId,
            relatedItemGroupEntity,
            position
        )
    }

    /**
     * Empties every list fragment. refreshSalePageLists must run afterwards to bind them again.
     */
    fun refreshFragmentsAfterBasket() {
        viewPagerAdapter.fragments.forEach { fragment ->
            fragment.clearSalePageList()
        }
    }

    fun showTabHint(promotionEngineType: PromotionEngineTypeEnum?) {
        getTabHintDialog().visibility = View.VISIBLE
        // The OK button is rebound on every call so that it carries the current engine type.
        getOkButton().setOnClickListener {
            onEngineTypeClick(promotionEngineType, it)
        }
        when (promotionEngineType) {
            PromotionEngineTypeEnum.DiscountReachGroupsPiece -> {
                getHintTitleView().text = resources.getString(com.torlanix.module.promotion.R.string.promotion_tab_hint_title)
                getHintTextView().text = resources.getString(com.torlanix.module.promotion.R.string.promotion_tab_hint)
            }
            PromotionEngineTypeEnum.DiscountReachPriceWithFreeGift -> {
                getHintTitleView().text = resources.getString(com.torlanix.module.promotion.R.string.free_gift_reach_price_tips_title)
                getHintTextView().text = resources.getString(com.torlanix.module.promotion.R.string.free_gift_reach_price_tips_message)
            }
            else -> {
                // do nothing
            }
        }
        // Gives the triangle decoration a rectangular outline that covers its full bounds, so any
        // shadow or clipping drawn from the outline follows that rectangle.
        getTabHintDialog().findViewById<ImageView>(com.torlanix.module.promotion.R.id.decoTriangle).outlineProvider =
            object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRect(0, 0, view.width, view.height)
                }
            }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BasketSkuEvent) {
        // Acts only when the event's sale page id matches the selected wrapper's sale page. Only a
        // matched event is removed from the sticky store; unmatched events stay sticky and are
        // delivered again on the next registration.
        selectedWrapper?.apply wrapper@{
            this@wrapper.salePage?.also item@{
                if (event.salePageId == it.salePageId) {
                    EventBus.getDefault().removeStickyEvent(event)
                    this@PromoteDetailFragment.selectedWrapper?.apply detail@{
                        this@detail.setNeedRefresh(true)

                        // Hides the progress overlay that onAddToBasketClick showed. The item is
                        // then added with the sixth argument true and no related groups, and the
                        // list scrolls to the stored position in the stored tab.
                        hideProgress()

                        basketLayout.addItem(
                            this@detail,
                            event.skuId,
                            event.qty,
                            event.skuPropertyName,
                            event.price,
                            true,
                            event.title,
                            tagId,
                            event.pairsPoints,
                            event.pairsPrice,
                            event.pointsPayId,
                            null,
                            object : OnAddItemOverBuyMaxCountListener {
                                override fun onOverMaxCount(maxCount: Int) {
                                    showMaxCountToast(maxCount)
                                }
                            }
                        )
                        scrollToSalePage(selectedPosition, tagId)
                    }
                }
            }
        }
    }

    companion object {
        private const val KEY_PROMOTION_ID =
            "com.torlanix.promotedetail.promotionid"
        private const val KEY_IS_SHOPPING_CART =
            "com.torlanix.promotedetail.isshoppingcart"
        private const val EXTRA_DATA = "data"

        /**
         * Key under which onCategoryClick passes the tapped category id to the category tree
         * bottom sheet.
         */
        private const val KEY_CATEGORY_TREE_SELECTED_ID = "key.category.tree.selected.id"

        /**
         * Builds the arguments that onCreateView reads back with the same keys. Callers should
         * pass this bundle as the fragment's arguments.
         */
        fun createArgument(promotionId: Int, isShoppingCart: Boolean): Bundle =
            Bundle().apply {
                putBoolean(KEY_IS_SHOPPING_CART, isShoppingCart)
                putInt(KEY_PROMOTION_ID, promotionId)
            }
    }
}
