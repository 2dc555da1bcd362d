/*
 * Hosts one web-view fragment in a drawer activity with a toolbar and bottom navigation, and
 * routes to that fragment on first creation. The target fragment name and arguments come from
 * route args when they parse, and from raw intent extras otherwise. The fragment must be a
 * WebViewWithControlsFragment or onCreate throws. Known route targets go through the router with a
 * login interceptor, while unknown ones are placed directly in the content frame. Back presses,
 * the reload and close menu items, focus changes and touches are passed to the current fragment or
 * to helper objects, and the bottom bar hides and reappears as the resized window shrinks or
 * grows.
 */
package com.torlanix.web

import android.os.Bundle
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.R
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.base.backpressed.EnhancedBackPressedCallback
import com.torlanix.base.menu.menuhelper.WebViewMenuClickedListener
import com.torlanix.base.menu.menuhelper.WebViewMenuHelper
import com.torlanix.base.menu.questionview.QuestionClickedListener
import com.torlanix.base.router.LoginInterceptor
import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.base.router.args.WebActivityUtils
import com.torlanix.base.router.args.virtualproduct.VirtualProductPage
import com.torlanix.base.screensecure.FragmentScreenSecurity
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.addEnhancedBackPressedCallback
import com.torlanix.base.utils.navigator.FragmentNavigator
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.routeargs.argsgen.VirtualProductEntryObj
import com.torlanix.security.OverlayDetectedHost
import com.torlanix.security.OverlayDetector
import com.torlanix.wallet.WalletLauncherActivityStore

class WebViewContentActivity : NyBaseDrawerActivity(), OverlayDetectedHost {

    companion object {
        private const val hiddenVisibility = View.GONE
        private const val visibleVisibility = View.VISIBLE
    }

    private val walletLauncherActivityStore = WalletLauncherActivityStore(this)
    /**
     * Created on first access, which happens in onCreate when the bottom navigation is set up.
     */
    private val walletLauncher by lazy { walletLauncherActivityStore.launcher }

    private val overlayDetector = OverlayDetector(this)

    /**
     * 由於不同的fragment需要顯示在這個activity上面，所以是否可以截圖或錄影由fragment自行決定。
     */
    private val screenSecurity by lazy { FragmentScreenSecurity() }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch is shown to the overlay detector before normal dispatch, and the dispatch
        // result is returned unchanged.
        overlayDetector.checkTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Each access builds a new delegate and parses the args again. Any failure gives null, so
     * onCreate falls back to the targetName and targetArguments intent extras.
     */
    private val routeArgs: WebActivityArgs?
        get() = try {
            val args: WebActivityArgs by routeArgs<WebActivityArgs>()
            args
        } catch (_: Exception) {
            null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_holder)

        addEnhancedBackPressedCallback(::backPressed)
        NyBottomNavigationViewUtils.setupBottomNavigation(this, walletLauncher)

        val targetFragmentName = routeArgs?.targetName ?: intent.getStringExtra("targetName")
        // The bundle is never null: it comes from route args, then from the intent extra, then an
        // empty Bundle.
        val bundle = routeArgs?.targetArguments ?: intent.getBundleExtra("targetArguments") ?: Bundle()

        val contentHolderLayout = findViewById<View>(R.id.content_holder_layout)
        val bottomNavigationView = findViewById<View>(R.id.bottom_navigation_view)
        contentHolderLayout.addOnLayoutChangeListener { v, _, _, _, bottom, _, _, _, oldBottom ->

            val isAdjustResize = window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

            // Acts only when the soft input mode includes ADJUST_RESIZE. If the bottom edge moves
            // up by more than 300 pixels the bar is hidden and a layout is forced, and if it moves
            // down by more than 300 the bar is shown again. For example, a bottom of 1800 changing
            // to 1000 hides the bar, 1000 back to 1800 shows it, and changes of 300 or less are
            // ignored.
            if (isAdjustResize) {
                if (oldBottom - bottom > 300) {
                    bottomNavigationView.visibility = hiddenVisibility
                    measureAndLayout(v)

                } else if (bottom - oldBottom > 300) {
                    bottomNavigationView.visibility = visibleVisibility
                }
            }
        }

        val isOpenFromShoppingCart =
            routeArgs?.isOpenFromShoppingCart ?: bundle.getBoolean("com.torlanix.extra.is.open.from.shopping.cart", false)
        setupToolbar(isOpenFromShoppingCart)
        NyBottomNavigationViewUtils.updateVisibility(this, isOpenFromShoppingCart)
        // With recursive set to false, only fragments held directly by this activity's fragment
        // manager are tracked, not their child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(screenSecurity, false)

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment itself.
        if (savedInstanceState == null) {
            val targetMeta = NyRouteDestinations.createRouteMeta(
                targetFragmentName ?: "",
                R.id.content_frame,
            )
            // Unknown route types fall back to instantiating targetFragmentName as a class name,
            // so it must be non-null here or the !! throws.
            if (targetMeta.isUnknownType) {
                val fragment = Fragment.instantiate(this, targetFragmentName!!, bundle)
                if (fragment is WebViewWithControlsFragment) {
                    FragmentNavigator.create()
                        .setFragment(fragment)
                        .setContainerId(R.id.content_frame)
                        .navigate(this)
                } else {
                    throw RuntimeException("必須是WebViewWithControlsFragment 才能使用該Activity")
                }
            } else {
                // This instance is used only for the type check below, and navigation then goes
                // through targetMeta.
                val fragment = Fragment.instantiate(this, targetMeta.routeName, bundle)
                if (fragment !is WebViewWithControlsFragment) {
                    throw RuntimeException("必須是WebViewWithControlsFragment 才能使用該Activity")
                }
                // Intent extras are merged with bundle, and bundle keys overwrite intent keys of
                // the same name: intent a=1 plus bundle a=2 gives a=2. Without intent extras the
                // bundle is used alone.
                targetMeta
                    .withInfo {
                        val initialBundle = intent.extras?.also { initial ->
                            initial.putAll(bundle)
                        } ?: bundle
                        val originalData: Bundle? = initialBundle
                        setExtras(originalData)
                        withInterceptInfo(LoginInterceptor::class) {
                            mapRouteMeta { route ->
                                WebActivityUtils.wrapRouteMeta(route)
                            }
                            // When navigation goes ahead, the route is opened and this activity
                            // finishes, so it does not stay behind the target.
                            onNavigate { route ->
                                route.navigate(this@WebViewContentActivity)
                                finish()
                            }
                            // Every route except the virtual product entry is intercepted. That
                            // entry is intercepted unless targetPage is a VirtualProductPage whose
                            // shouldLogin is false, and a missing or other-typed targetPage counts
                            // as true.
                            shouldIntercept { route ->
                                route.routeKey != VirtualProductEntryObj.key ||
                                    (route.args["targetPage"])
                                        ?.let { it as? VirtualProductPage }
                                        ?.let { it.shouldLogin } ?: true
                            }
                        }
                    }
                    .navigate(this)
            }
        }
    }

    private fun backPressed(callback: EnhancedBackPressedCallback) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        // A fragment implementing BackPressedHandler gets the first chance, and the default back
        // behavior runs only when it returns false.
        if (currentFragment is BackPressedHandler && currentFragment.handleBackPressed()) {
            return
        }
        callback.performDefaultBackPressed()
    }

    var toolbar: Toolbar? = null
    private fun setupToolbar(isOpenFromShoppingCart: Boolean) {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        setToolbarTitle("")

        if (isOpenFromShoppingCart) {
            // The toolbar navigation button acts as back only when the activity is opened from the
            // shopping cart. It goes through the dispatcher, so backPressed above still runs.
            setupNavigationClick()
        }
    }

    private fun setupNavigationClick() {
        setNavigationClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    fun clearNavigationIcon() {
        toolbar?.navigationIcon = null
    }

    private fun measureAndLayout(v: View) {
        // Remeasures the view at its current measured size and lays it out at its current bounds,
        // which forces an immediate pass after the bottom bar is hidden.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(v.measuredWidth, View.MeasureSpec.EXACTLY)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(v.measuredHeight, View.MeasureSpec.EXACTLY)
        v.measure(widthMeasureSpec, heightMeasureSpec)
        v.layout(v.left, v.top, v.right, v.bottom)
    }

    /**
     * Null until onCreateOptionsMenu runs, so calls to updateMenuVisibility or
     * setQuestionClickedListener made before then have no effect.
     */
    var menuHelper: WebViewMenuHelper? = null

    /**
     * 更新WebView頁面選單狀況
     */
    fun updateMenuVisibility(isReloadShow: Boolean, isCloseShow: Boolean, isQuestionShow: Boolean = false) {
        // The second visibility flag is always passed as false.
        menuHelper?.setMenuVisibility(isReloadShow, false, isCloseShow, isQuestionShow)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuHelper = WebViewMenuHelper(this, menu, object : WebViewMenuClickedListener {
            override fun onCloseClicked() {
                finish()
            }

            // Reload works only when the fragment in the content frame implements IRefresh, and
            // otherwise does nothing.
            override fun onReloadClicked() {
                (supportFragmentManager.findFragmentById(R.id.content_frame) as? IRefresh)?.refresh()
            }
        })
        return true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus changes are passed on together with this activity so screenSecurity can act on its
        // window.
        screenSecurity.onWindowFocusChanged(hasFocus, this)
    }

    /**
     * 設定選單發問按鈕的點擊監聽
     */
    fun setQuestionClickedListener(questionClickedListener: QuestionClickedListener) {
        menuHelper?.setQuestionClickedListener(questionClickedListener)
    }

    override fun setOverlayDetectEnabled(isEnable: Boolean) {
        overlayDetector.setEnabled(isEnable)
    }
}
