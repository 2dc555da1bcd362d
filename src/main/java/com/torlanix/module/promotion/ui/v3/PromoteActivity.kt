/*
 * Hosts the promotion detail screen: it reads the promotion id and back-button flag from the
 * launch extras, sets up the toolbar and bottom navigation, and places a detail fragment in the
 * content frame. The extras also choose between the v2 detail fragment and the v3 one, both built
 * from the same argument bundle. Back presses go first to the current fragment if it can handle
 * them, then to the default behaviour. When the back button is shown, the toolbar's navigation
 * icon routes through the same dispatcher.
 */
package com.torlanix.module.promotion.ui.v3

import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.backpressed.EnhancedBackPressedCallback
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.bindView
import com.torlanix.base.utils.navigator.FragmentNavigator
import com.torlanix.base.utils.navigator.argument.provider.PromotionPageArgumentProvider
import com.torlanix.base.utils.onBackPressedCallback
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v2.IToolbarController
import com.torlanix.ui.NYAppBarLayout
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletLauncherActivityStore

class PromoteActivity : NyBaseDrawerActivity(), IToolbarController {
    val appBarLayout by bindView<NYAppBarLayout>(R.id.promote_toolbar_root)
    val toolbar by bindView<Toolbar>(com.torlanix.R.id.toolbar)
    private var showBackButton = false
    /**
     * Stays 0 when the extras carry no id, and that 0 is still passed to the fragment and to
     * analytics.
     */
    private var promotionId = 0
    private val disposables = CompositeDisposableHelper()

    /**
     * Built with the activity at construction time; the launcher itself is fetched lazily, first
     * during the bottom-navigation setup in onCreate.
     */
    private val walletLauncherStore = WalletLauncherActivityStore(this)
    private val walletLauncher: WalletLauncher by lazy { walletLauncherStore.launcher }

    override fun getToolbarElevation(): Elevation = Elevation.DontChange

    override fun applyElevation(elevation: Elevation) {
        Elevation.elevate(appBarLayout, elevation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.promote_activity)
        onBackPressedCallback { this.handleBackPressed(it) }

        NyBottomNavigationViewUtils.setupBottomNavigation(
            this,
            walletLauncher
        )

        val promotionExtras = PromotionPageArgumentProvider(intent.extras)
        showBackButton = promotionExtras.getShowBackButton(false)
        promotionId = promotionExtras.getPromotionId(0)

        // Must run after the extras are read, because it checks showBackButton.
        setupToolbar()

        // 建立新的 PromoteDetailFragment
        val argument = PromoteDetailFragment.createArgument(promotionId, showBackButton)
        // After a recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the frame is empty.
        if (supportFragmentManager.findFragmentById(R.id.content_frame) == null) {
            val fragment =
                Fragment.instantiate(this, (if (promotionExtras.isLegacyPromotion()) com.torlanix.module.promotion.ui.v2.PromoteDetailFragment::class.java else PromoteDetailFragment::class.java).name, argument)
            FragmentNavigator.create()
                .setFragment(fragment)
                .setContainerId(R.id.content_frame)
                .navigate(this)
        }
        AnalyticsManager.getInstance().trackPromoteId(promotionId)
        NyBottomNavigationViewUtils.setBackButtonVisible(this, showBackButton)
    }

    override fun onStop() {
        super.onStop()
        // Drops any subscriptions held in disposables each time the activity stops.
        disposables.clear()
    }

    private fun handleBackPressed(callback: EnhancedBackPressedCallback) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        // A fragment that returns true consumes the press; otherwise the default back behaviour
        // runs.
        if (currentFragment is BackPressedHandler) {
            val isHandled = currentFragment.handleBackPressed()
            if (isHandled) return
        }
        callback.performDefault()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // Clears the title so the action bar shows no text.
        toolbar.title = ""
        // The toolbar navigation icon acts like the system back button
        if (showBackButton) {
            setNavigationClickListener { onBackPressedDispatcher.onBackPressed() }
        }
    }

    override fun setToolbarColor(@ColorInt color: Int) {
        toolbar.setBackgroundColor(color)
    }
}
