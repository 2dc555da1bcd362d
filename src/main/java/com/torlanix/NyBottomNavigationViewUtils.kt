package com.torlanix

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.torlanix.data.model.customui.NavigationAction
import com.torlanix.memberzone.v3.MemberZoneFragmentV3
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.trace.pager.TraceListTabFragment
import com.torlanix.views.NyBottomNavigationView
import com.torlanix.wallet.WalletLauncher

/** Ties a screen's bottom bar (R.id.bottom_navigation_view) to the screen, and remembers the chosen tab. */
object NyBottomNavigationViewUtils {
    private const val PREFS = "com.torlanix.bottomnavigation"
    private const val KEY_SELECTED_ACTION = "selectedAction"

    private fun Activity.bottomNavigationView(): NyBottomNavigationView? = findViewById(R.id.bottom_navigation_view)

    /** The bottom bar of a screen: its wallet icon opens the wallet through [launcher], when the shop has it enabled. */
    @JvmStatic
    fun setupBottomNavigation(activity: Activity, launcher: WalletLauncher) {
        activity.bottomNavigationView()?.setOnWalletPageClickListener { pageType -> launcher.start(pageType) }
    }

    /** A page showing its own back button (opened from the cart) shows no bottom bar. */
    @JvmStatic
    fun setBackButtonVisible(activity: Activity, visible: Boolean) = updateVisibility(activity, visible)

    /** Shows the bottom bar when [enabled], hides it otherwise. */
    @JvmStatic
    fun setBottomNavigationEnabled(activity: Activity, enabled: Boolean) = updateVisibility(activity, !enabled)

    /** Hides the bottom bar when [isHidden], shows it otherwise. */
    @JvmStatic
    fun setBottomNavigationState(activity: Activity, isHidden: Boolean) = updateVisibility(activity, isHidden)

    /** A page opened from the shopping cart shows no bottom bar. */
    @JvmStatic
    fun updateVisibility(activity: Activity?, isOpenFromShoppingCart: Boolean) {
        activity?.bottomNavigationView()?.visibility = if (isOpenFromShoppingCart) android.view.View.GONE else android.view.View.VISIBLE
    }

    /** Marks the tab of the screen now shown. */
    @JvmStatic
    fun refresh(activity: Activity?) {
        activity?.bottomNavigationView()?.setCurrentActionByPage(getCurrentFragmentAction(activity))
    }

    @JvmStatic
    fun saveSelectedAction(context: Context, action: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SELECTED_ACTION, action).apply()
    }

    /**
     * The tab of the fragment in the main content frame; for any other content, the tab chosen
     * last (Home before any was chosen).
     */
    @JvmStatic
    fun getCurrentFragmentAction(context: Context): NavigationAction =
        when ((context as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.content_frame)) {
            is ShopMainFragmentV2 -> NavigationAction.Home
            is TraceListTabFragment -> NavigationAction.Favorite
            is MemberZoneFragmentV3 -> NavigationAction.MemberZone
            else -> NavigationAction.from(
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(KEY_SELECTED_ACTION, NavigationAction.Home.value)
            )
        }
}
