/*
 * Renders a bottom navigation bar from page data held by a view model that lives in the hosting
 * context's ViewModelStore, turning each section into an equal-width view inside a horizontal
 * container. The init block inflates the layout, looks up the container and the center overlay
 * image, and starts the data fetch. The observer added in onCreate calls bindPage for each
 * non-null emission, which sets the background, rebuilds every item through setItem and highlights
 * the icon for the current fragment. Taps save the chosen action, navigate through the nav
 * controller and send analytics, with wallet pages gated by a config-checking listener.
 */
package com.torlanix.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.mvvm.customview.LifecycleLinearLayout
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.ViewUtils
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.customui.CustomUINavController
import com.torlanix.customui.CustomUIRepo
import com.torlanix.customui.CustomUIUseCase
import com.torlanix.customui.CustomUIViewGenerator
import com.torlanix.customui.CustomUIViewModelFactory
import com.torlanix.customui.item.BottomBarSelectableIcon
import com.torlanix.data.model.customui.CustomUIPageDataWrapper
import com.torlanix.data.model.customui.NavigationAction
import com.torlanix.data.model.customui.screen.page.section.CustomUIBarIconData
import com.torlanix.data.model.customui.screen.page.section.CustomUISectionWrapper
import com.torlanix.data.model.customui.type.CustomUILayoutType
import com.torlanix.utils.ContentDescriptionUtils
import com.torlanix.utils.Utils
import com.torlanix.wallet.OnWalletPageClickListener
import com.torlanix.wallet.WalletPageType

@StabilityInferred(parameters = 0)
class NyBottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LifecycleLinearLayout(context, attrs) {

    /**
     * Built on first use, which is the first setItem call; the nav controller below is likewise
     * created only when a tap or analytics label first needs it.
     */
    private val customUIRenderEngine by lazy {
        createRenderEngine(context)
    }

    private val navController by lazy {
        createNavController(context)
    }

    val viewModel: NyBottomNavigationViewModel

    /**
     * Stays null until setOnWalletPageClickListener runs. Click lambdas read this field when the
     * tap happens, so a listener set after the bar is built still reaches every item.
     */
    private var walletPageClickListener: OnWalletPageClickListener? = null

    private lateinit var itemContainer: LinearLayout
    private lateinit var centerPopIcon: ImageView

    init {
        // A context that is not a ViewModelStoreOwner makes construction throw ClassCastException
        // at once.
        val viewModelStoreOwner = context as? ViewModelStoreOwner
            ?: throw ClassCastException("${NyBottomNavigationView::class.java.name}: view context type is not ViewModelStoreOwner")

        viewModel = ViewModelProvider(
            viewModelStoreOwner,
            CustomUIViewModelFactory(
                CustomUIUseCase(
                    CustomUIRepo(context)
                )
            )
        ).get(NyBottomNavigationViewModel::class.java)
        // Must come before the findViewById calls, because both ids exist only in this inflated
        // layout.
        View.inflate(context, R.layout.custom_ui_bottom_navigation_view, this)
        itemContainer = findViewById(R.id.bottom_navigation_view_item_container)
        centerPopIcon = findViewById(R.id.bottom_navigation_view_center_pop_item)
        // Only starts loading. Nothing is drawn until the onCreate observer receives the page
        // data.
        viewModel.fetchPageData()

        // The unchecked Activity cast throws ClassCastException when the context is not an
        // Activity.
        Utils.setIsActivityRtl(context as Activity)
    }

    /**
     * Only switches icons on, so callers clear all icons first. Every icon whose action matches is
     * activated, not just the first one.
     */
    private fun setCurrentActiveIcon(action: NavigationAction) {
        itemContainer.children.forEach { item ->
            if (item is BottomBarSelectableIcon && item.getAction() == action) {
                item.setIconActive(true)
            }
        }
    }

    /**
     * Returns one action per section in section order, with NavigationAction.None for sections
     * that have no action. The list is empty if the page data has not loaded or has no sections.
     */
    fun getIconsAction(): List<NavigationAction> {
        val actionList = mutableListOf<NavigationAction>()
        viewModel.getPageData().value?.let { pageData ->
            pageData.sections?.forEach { section ->
                actionList.add((section.sectionBaseInfo.action ?: NavigationAction.None))
            }
        }
        return actionList
    }

    fun bindPage(wrapper: CustomUIPageDataWrapper) {
        setBackGroundColor(wrapper.pageAttribute?.backgroundColor)
        setItem(wrapper.sections, wrapper.layoutType)
        setCurrentActionByPage(NyBottomNavigationViewUtils.getCurrentFragmentAction(context))
    }

    fun clearActiveIcons() {
        itemContainer.children.forEach { item ->
            if (item is BottomBarSelectableIcon) {
                item.setIconActive(false)
            }
        }
    }

    /**
     * Only CustomUIBarIconData sections are tracked. The label is the nav controller's title for
     * the action, or the section's custom name text when there is no title.
     */
    fun trackBarIconAnalytics(wrapper: CustomUISectionWrapper) {
        if (wrapper is CustomUIBarIconData) {
            AnalyticsManager.getInstance().trackContentSelect(
                context.getString(com.torlanix.module.base.R.string.fa_tab_bar),
                null,
                navController.getActionTitle(wrapper.action) ?: wrapper.customName?.text,
                context.getString(com.torlanix.module.base.R.string.fa_home),
                null,
                wrapper.actionMeta?.url
            )
        }
    }

    /**
     * Rebuilds from scratch on each call. A section whose createView returns null adds no view but
     * still uses up its index, so centerPopIndex counts positions in the sections list. Clicks are
     * throttled through ViewUtils with a 1000 ms value.
     */
    fun setItem(sections: List<CustomUISectionWrapper>, layoutType: CustomUILayoutType) {
        itemContainer.removeAllViews()
        val centerPopIndex = getCenterPopIndex(sections)
        sections.forEachIndexed { index: Int, item ->
            customUIRenderEngine.createView(item)?.let { view ->
                ViewUtils.setOnClickListener(view, 1000L) {
                    item.sectionBaseInfo.action?.let { action ->
                        NyBottomNavigationViewUtils.saveSelectedAction(context, action.value)
                        navController.navigate(action, item.sectionBaseInfo.actionMeta?.url, walletPageClickListener)
                        trackBarIconAnalytics(item)
                    }
                }
                // Width 0 with weight 1 splits the bar evenly; with four views, each gets a
                // quarter of the width.
                itemContainer.addView(view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
                // The center treatment applies only under the BottomBarCenterPop layout, to a
                // BottomBarSelectableIcon with a non-blank normal icon URL. Otherwise the item
                // stays a plain tab.
                if (index == centerPopIndex && layoutType == CustomUILayoutType.BottomBarCenterPop) {
                    val imageUrl = item.sectionBaseInfo.customIcon?.normalUrl.orEmpty()
                    if (imageUrl.isNotBlank() && view is BottomBarSelectableIcon) {
                        // clear center pop view content
                        view.clearContent()
                        centerPopIcon.visibility = VISIBLE
                        ImageLoader.getInstance(centerPopIcon.context)
                            .loadImage(
                                imageUrl,
                                centerPopIcon,
                                R.drawable.icon_custom_ui_error,
                                ImageLoadListener()
                            )
                        // The overlay gets its own handler because it sits over the cleared tab
                        // view. It runs the same navigate, save and track steps, but navigates
                        // before saving.
                        ViewUtils.setOnClickListener(centerPopIcon, 1000L) {
                            item.sectionBaseInfo.action?.let { action ->
                                navController.navigate(action, item.sectionBaseInfo.actionMeta?.url, walletPageClickListener)
                                NyBottomNavigationViewUtils.saveSelectedAction(centerPopIcon.context, action.value)
                                trackBarIconAnalytics(item)
                            }
                        }
                    }
                }
                ContentDescriptionUtils.setContentDescription(view, item.sectionBaseInfo.action)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Tied to the owner's lifecycle. Every emission rebuilds the whole bar, and null values
        // are ignored.
        viewModel.getPageData().observe(owner) { data ->
            data?.let { bindPage(it) }
        }
    }

    /**
     * A null code leaves the background unchanged. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse, such as "#12".
     */
    fun setBackGroundColor(colorCode: String?) {
        colorCode?.let {
            itemContainer.setBackgroundColor(Color.parseColor(colorCode))
        }
    }

    /**
     * Clearing first means that afterwards only icons matching this action are active.
     */
    fun setCurrentActionByPage(action: NavigationAction) {
        clearActiveIcons()
        setCurrentActiveIcon(action)
    }

    fun setOnWalletPageClickListener(listener: OnWalletPageClickListener) {
        // Wraps the caller's listener. StoredValue pages are gated by isStoredValuePageEnabled and
        // all other page types by isWalletPageEnabled. A disabled page shows an alert that closes
        // on its button instead of forwarding the tap.
        walletPageClickListener = OnWalletPageClickListener { walletPageType ->
            val isQRCodePageSupported =
                if (walletPageType is WalletPageType.StoredValue) NyConfigV2.isStoredValuePageEnabled() else NyConfigV2.isWalletPageEnabled()
            if (isQRCodePageSupported) {
                listener.onWalletPageClick(walletPageType)
            } else {
                DialogUtils.showAlertDialog(context, context.getString(R.string.wallet_current_unavailable)) { dialog, _ ->
                    dialog.dismiss()
                }
            }
        }
    }

    companion object {
        private fun createRenderEngine(context: Context) =
            CustomUIViewGenerator(context)

        private fun createNavController(context: Context) =
            CustomUINavController(context)
    }
}
