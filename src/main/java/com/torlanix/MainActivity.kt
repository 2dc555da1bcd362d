/*
 * Hosts the home screen. It shows either a QuasaTra home page (native Compose or web view) or the
 * legacy fragment layout, then runs a series of startup checks. Each check covers shop status,
 * popup ad, promotion, force login, announcements, employee referral, widget intent, notification
 * and screenshot permission, or member tier. It reports to one MainActivityActionController: it
 * marks its checked flag, may add a MainPageActionType, and calls checkNextAction. The
 * controller's events, observed in observeViewModels, open the matching dialog, and each dialog's
 * close path calls onActionFinished. setupInitProcess runs once per creation, onResume repeats its
 * checks on every resume, and handleBackPress decides every back press.
 */
package com.torlanix

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.LaunchedEffect
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.touchlab.kermit.Logger
import com.quasatra.app.androiduicore.presentation.dcViewModels
import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.platformevent.actions.app.ShowMemberCardPopupAction
import com.quasatra.app.morpheus.platformevent.actions.app.ShowWalletAction
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.torlanix.activity.RetrofitActivity
import com.torlanix.ads.CmsThemeAdInfo
import com.torlanix.ads.floatingad.FloatingAdViewModel
import com.torlanix.ads.floatingad.FloatingAdViewModelFactory
import com.torlanix.ads.google.data.GoogleAdLoadingStatus
import com.torlanix.ads.google.image.NyGoogleAdNativeFormatImageView
import com.torlanix.ads.popupad.GoogleAdManagerPopupAd
import com.torlanix.ads.popupad.ImagePopupAd
import com.torlanix.ads.popupad.PopupAd
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.announcement.AnnouncementHelper
import com.torlanix.announcement.AnnouncementSharedPreferencesHelper
import com.torlanix.announcement.ForceLogoutHelper
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.backpressed.EnhancedBackPressedCallback
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.config.data.LineFrInfo
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.base.deferredEvent.Event
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.helper.PermissionHelperV2
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.menu.EmptyMenuHelper
import com.torlanix.base.menu.IMenuHelper
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.repo.sharedprefs.PopupAdPrefs
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.router.args.MemberLevelWebFragmentArgs
import com.torlanix.base.router.args.WebActivityUtils
import com.torlanix.base.screenshotdetect.OnBtnClickListener
import com.torlanix.base.screenshotdetect.ScreenshotDetector
import com.torlanix.base.screenshotdetect.ScreenshotRequestDialog
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.DownloadController
import com.torlanix.base.utils.ThirdPartyUtils
import com.torlanix.base.utils.datetimeformatter.TimeUtils
import com.torlanix.base.utils.navigator.FragmentNavigator
import com.torlanix.base.utils.onBackPressedCallbackSet
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.cms.views.membercard.CmsMemberCardViewModel
import com.torlanix.core.design.cloud.QuasaTraAppProvider
import com.torlanix.core.design.cloud.QuasaTraUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.shared.preferences.QuasaTraDebugPrefs
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.core.shared.preferences.TorlaNixSharedPrefs
import com.torlanix.core.web.core.NyWebController
import com.torlanix.cpdl.CpdlInstallReferrerReceiver
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.data.model.referee.RefereeRegisterType
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.quasatra.QuasaTraDebugDialog
import com.torlanix.quasatra.ui.QuasaTraMainPage
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.ecoupon.helper.PromotionChecker
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.ecoupon.helper.ShopHomePresentDialog
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.mainactivity.MainActivityActionController
import com.torlanix.mainactivity.MainActivityActionController.MainPageActionType
import com.torlanix.mainactivity.MainActivityRepo
import com.torlanix.mainactivity.MainActivityViewModel
import com.torlanix.mainactivity.MainActivityViewModelFactory
import com.torlanix.membertierevent.MemberTierEventDialog
import com.torlanix.memberzone.GenerateBarCodeHelper
import com.torlanix.memberzone.custom.CustomMemberZoneFragment
import com.torlanix.memberzone.v3.MemberZoneFragmentV3
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.postnotification.PostNotificationDialog
import com.torlanix.postnotification.PostNotificationMode
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.routeargs.argsgen.MemberLevelWebFragmentEntryObj
import com.torlanix.settings.NySetting
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus
import com.torlanix.theme.setContent
import com.torlanix.trace.pager.TraceListTabFragment
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.DoNothingIntentUrlHandler
import com.torlanix.utils.WidgetAction
import com.torlanix.wallet.WalletIntentUrlHandler
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.wallet.WalletLauncherStore
import com.torlanix.wallet.WalletPageType
import com.torlanix.web.WebViewCookieProcessor
import com.torlanix.web.nywebview.back.WebViewBackHandler
import com.torlanix.web.nywebview.quasatra.DCWebViewUtils
import com.torlanix.web.nywebview.quasatra.LegacyDcWebView
import com.garravio.sdk.wallet.StoredValueIdType
import com.tbruyelle.rxpermissions2.RxPermissions
import java.lang.ref.WeakReference

/**
 * Main Entry point of TorlaNix App.
 */
class MainActivity : RetrofitActivity(),
    MainPageActionControlListener {
    /**
     * Holds the exit confirmation used by handleBackPress when back is pressed on a home tab or
     * with no content fragment; the exit callback runs only when this helper lets it through.
     */
    private val backPressHelper = BackPressHelper()

    /**
     * Shared sequencer for the startup popups: checks set flags and add action types here,
     * observeViewModels reacts to its events, and the same instance goes to the view model
     * factory, AnnouncementHelper and ForceLogoutHelper.
     */
    private val actionController: MainActivityActionController by lazy { MainActivityActionController() }

    private val appStatusChecker: AppStatusChecker by lazy { AppStatusChecker(this@MainActivity) }
    /**
     * Built lazily once the activity exists. Its result callback marks the promotion check done.
     * For any result other than NoResult it also adds a Coupon action and stores the result, then
     * asks the controller for the next action.
     */
    private val promotionChecker: PromotionChecker by lazy {
        PromotionChecker(PromotionSharePreferenceHelper(this@MainActivity)) { result ->
            actionController.setPromotionChecked(true)
            if (result !is PromotionCheckResult.NoResult) {
                actionController.addAction(MainPageActionType.Coupon)
                actionController.setPromotionCheckResult(result)
            }
            actionController.checkNextAction()
        }
    }
    /**
     * True until the end of the first onResume; later resumes reset the controller status first,
     * and the force-login branch in onResume can only fire while this is still true.
     */
    private var firstResume = true

    /**
     * Assigned in onCreate right after super; every stored flag and the upgraded-version number
     * are read through it, so no code may touch it earlier.
     */
    private lateinit var prefs: TorlaNixSharedPrefs

    private val mainActivityRepo: MainActivityRepo by lazy { MainActivityRepo(this@MainActivity.applicationContext) }

    /**
     * Created during construction with this activity; walletLauncher reads its launcher lazily on
     * first use.
     */
    private val walletLauncherStore: WalletLauncherStore = WalletLauncherActivityStore(this)

    private val walletLauncher: WalletLauncher by lazy { walletLauncherStore.launcher }

    private val cmsMemberCardViewModel: CmsMemberCardViewModel by viewModels()

    private lateinit var permissionHelper: PermissionHelperV2

    /**
     * Obtained through a ViewModelProvider with its own factory, so it outlives configuration
     * changes; loadFloatingAndPopupAds hands it the floating ad wrapper on each resume.
     */
    private val floatingAdViewModel: FloatingAdViewModel by lazy {
        ViewModelProvider(this@MainActivity, FloatingAdViewModelFactory(this@MainActivity))
            .get(FloatingAdViewModel::class.java)
    }

    /**
     * Receives the repo and the same actionController instance, so the member tier check started
     * by loadMainPageData reports into the controller that drives the other popups.
     */
    private val mainActivityViewModel: MainActivityViewModel by lazy {
        ViewModelProvider(this@MainActivity, MainActivityViewModelFactory(mainActivityRepo, actionController))
            .get(MainActivityViewModel::class.java)
    }

    /**
     * Set only in onCreateOptionsMenu; onResume refreshes it through a null-checked call, so a
     * resume before the menu exists skips the refresh.
     */
    private var menuHelper: IMenuHelper? = null

    /**
     * Set when the ForceLogin action is added in onResume and cleared by the force-login dialog's
     * third callback; while set, later resumes do not add the prompt again and do not rerun the
     * promotion check.
     */
    private var forceLoginShown = false

    /**
     * Controls the home-page web view; the back handler and the web-view toolbox's scroll-to-top
     * both act through it.
     */
    private val nyWebController: NyWebController = NyWebController()

    /**
     * Built during construction from onBackPressedDispatcher; its callback is added to the
     * dispatcher only when the web-view home page runs its init process.
     */
    private val webViewBackHandler: WebViewBackHandler = WebViewBackHandler(
        nyWebController,
        onBackPressedDispatcher,
    )

    /**
     * Created only when the announcement response has entries; its callback reports whether an
     * Announcement action should be added.
     */
    private var announcementHelper: AnnouncementHelper? = null

    /**
     * Kept so the showForceLogoutEvent observer can reach the helper that checked the list; it
     * stays null when no force-logout entries arrived, and the observer then does nothing.
     */
    private var forceLogoutHelper: ForceLogoutHelper? = null

    /**
     * One instance shared by both home page variants and the member-card platform action, which
     * adds a ShowBarcodePopupAfterLogin event before sending a logged-out user to login.
     */
    private val deferredEventService = DeferredEventService()

    /**
     * The latest popup ad fragment; while it exists and is visible, loadFloatingAndPopupAds does
     * not approve another image popup.
     */
    private var popupAd: PopupAd? = null

    /**
     * Loaded from the stored request flag in checkNotificationPermission; the event observer sets
     * both this and the stored flag before showing the dialog, so repeated events show it at most
     * once.
     */
    private var notificationPermissionRequested = false
    /**
     * Tracks whether the screenshot dialog was already requested: loadVipMemberSettings loads it
     * from the stored request flag, and the screenshot event sets it true before showing the
     * dialog.
     */
    var screenshotPermissionGranted = false

    /**
     * Wraps the current floating toolbox; each home-page opener replaces it, and the native page
     * feeds it scroll values.
     */
    private var scrollDetector: ScrollDetector? = null

    // ==============================================================================
    // region Lifecycle functions
    // ==============================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here: prefs and the permission helper are created before anything reads
        // them, back handling is registered, and then one of three home page paths is picked
        // before setupInitProcess runs.
        super.onCreate(savedInstanceState)

        this.prefs = TorlaNixSharedPrefs(this)
        // Wraps RxPermissions for this activity; used for the notification and read-media-images
        // requests.
        this.permissionHelper = PermissionHelperV2(RxPermissions(this))

        // Every back press goes to handleBackPress, including the page back buttons that call
        // onBackPressedDispatcher.onBackPressed. The callback it receives offers default handling
        // or exit.
        this.onBackPressedCallbackSet { enhancedCallback ->
            this@MainActivity.handleBackPress(enhancedCallback)
        }

        val dcInitInfo = QuasaTraAppProvider.getInstance().dcInitInfo
        val homePageMeta = dcInitInfo?.homePageMeta
        // Null or blank both count as absent; for example, a path made only of spaces gives false.
        val hasHomePagePath = homePageMeta?.homePagePath.isNullOrBlank().not()

        // The QuasaTra page is used only when init info exists, reports available and has a
        // non-blank path; the non-null assertions below rely on this check.
        if (dcInitInfo?.isAvailable() == true && hasHomePagePath) {
            val dcApp = QuasaTraAppProvider.getInstance().dcApp

            // The configured open-mode string must match an OpenMode constant name, since
            // Enum.valueOf throws IllegalArgumentException otherwise. WEBVIEW and NATIVE force a
            // route, and DEFAULT decides per app version and path.
            when (QuasaTraDebugPrefs.OpenMode.valueOf(NyConfigV2.getAndroidQuasaTraOpenWay())) {
                QuasaTraDebugPrefs.OpenMode.WEBVIEW -> {
                    openDCHomePageViaWebView(dcApp, homePageMeta!!.homePagePath!!)
                }
                QuasaTraDebugPrefs.OpenMode.NATIVE -> {
                    openDCHomePage(dcApp, homePageMeta!!.homePagePath!!)
                }
                QuasaTraDebugPrefs.OpenMode.DEFAULT -> {
                    val versionName = NyConfigV2.versionName
                    // Remote list read from the in-app update control; isForceWebViewEnabled
                    // weighs it together with the app, version name and path.
                    val forceWebViewList = NyConfigV2.getGooglePlayInAppUpdateControl().getDcForceWebViewList()
                    val shouldOpenByWebView = QuasaTraUtils.isForceWebViewEnabled(
                        app = dcApp,
                        ecAppVersion = versionName,
                        path = homePageMeta!!.homePagePath!!,
                        remoteDCForceWebViewList = forceWebViewList,
                    )

                    // A true result from isForceWebViewEnabled means the web view is used; false
                    // opens the native QuasaTra page.
                    if (shouldOpenByWebView) {
                        openDCHomePageViaWebView(dcApp, homePageMeta.homePagePath!!)
                    } else {
                        openDCHomePage(dcApp, homePageMeta.homePagePath!!)
                    }
                }
            }
            // In QuasaTra mode no layout with content_frame is inflated, so setupInitProcess is
            // told not to show the home fragment.
            setupInitProcess(savedInstanceState, isQuasaTraEnable = true)
        } else {
            val logLevel = LogLevel.Debug
            // Logs only when the threshold value is at or below Debug's; a threshold above Debug
            // suppresses the message.
            if (DCLogger._logLevelThreshold.value <= logLevel.value) {
                val message = "QuasaTra is unavailable cause dcInitInfo = $dcInitInfo"
                Logger.d { message }
            }

            // The legacy layout supplies content_frame for fragments and the toolbar used as
            // action bar.
            setContentView(R.layout.activity_main)
            findView<Toolbar>(R.id.activity_main_toolbar).apply {
                // A zero start inset, also when a navigation icon is present, lets toolbar content
                // start at the edge; the end inset keeps its current value.
                contentInsetStartWithNavigation = 0
                setContentInsetsRelative(
                    0,
                    contentInsetEnd,
                )
                setSupportActionBar(this)
            }

            setupInitProcess(savedInstanceState, isQuasaTraEnable = false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Replaces any previous helper with one bound to the new menu; returning true lets the
        // menu be shown.
        this.menuHelper = EmptyMenuHelper(menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the exact action instances stored when openDCHomePage registered them; in the
        // other modes the fields are null and nothing happens.
        unregisterPlatformActions()
        // Undoes the registration made on each onResume.
        QuasaTraRegister.unregister(this)

        // Detaches this screen's listener from the shared sidebar status instance.
        ResettableSidebarStatus.getInstance().removeListener()
    }

    override fun onPause() {
        // Stops any promotion check in flight before pausing; onResume starts a fresh one through
        // refreshPromotionCheck when the force-login state allows it.
        this.promotionChecker.dispose()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // When QuasaTra asks for its welcome page, NEW_TASK with CLEAR_TASK clears this task and
        // starts the welcome page as its root. The return skips registration and every per-resume
        // check.
        if (QuasaTraAppProvider.getInstance().isRouteToDCWelcomePage) {
            val intent = Intent(this, WelcomePageActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(intent)
            return
        }

        // Registered on every resume that gets this far; onDestroy unregisters.
        QuasaTraRegister.register(this)
        // The first resume uses the controller's fresh state; later resumes reset it so the checks
        // below run and report again.
        if (firstResume.not()) {
            actionController.resetStatus()
        }

        // The shop status flag is set only in onNext; a disabled shop adds an AppDisable action
        // before the controller is asked to continue.
        addDisposable(
            mainActivityRepo.getShopStatus(NyConfigV2.getShopPmsId(), "Android").subscribeWith(
                object : NySubscriber<ShopStatus>() {
                    override fun onNext(shopStatus: ShopStatus) {
                        actionController.setShopStatusChecked(true)
                        if (!shopStatus.IsEnable) {
                            actionController.addAction(MainPageActionType.AppDisable)
                        }
                        actionController.checkNextAction()
                    }
                },
            ),
        )

        // Reloads theme ads on each resume; this is the path that reports the ad check.
        this.loadFloatingAndPopupAds()

        this.menuHelper?.refreshMenu()

        // First resume with blocking and force login enabled and no prompt yet: both flags are
        // marked, ForceLogin is added and the promotion check is skipped. No prompt shown yet: the
        // promotion check runs. Prompt still pending from an earlier resume: only the promotion
        // flag is marked.
        if (firstResume && CensorHelper.getInstance().isEnableBlock && CensorHelper.getInstance().isForceLogin && !forceLoginShown) {
            forceLoginShown = true
            actionController.setForceLoginChecked(true)
            actionController.setPromotionChecked(true)
            actionController.addAction(MainPageActionType.ForceLogin)
        } else if (!forceLoginShown) {
            actionController.setForceLoginChecked(true)
            refreshPromotionCheck()
        } else {
            actionController.setPromotionChecked(true)
        }

        // The notification check decides synchronously and the VIP settings load asynchronously;
        // both may add actions.
        checkNotificationPermission()
        loadVipMemberSettings()

        // Lets the controller act on what is already decided; each asynchronous result calls
        // checkNextAction again when it arrives.
        actionController.checkNextAction()

        firstResume = false
    }

    override fun onStop() {
        super.onStop()
    }

    // endregion

    private fun handleBackPress(callback: EnhancedBackPressedCallback) {
        // May be null in QuasaTra mode, where no content_frame is inflated.
        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        // Finds the first attached fragment that implements BackPressedHandler, in fragment
        // manager order; only that one is consulted.
        val backPressedHandler = supportFragmentManager.fragments.stream()
            .filter { it is BackPressedHandler }
            .map { it as BackPressedHandler }
            .findFirst()

        // Back stack entries are popped first, before any handler is asked.
        if (backStackEntryCount > 0) {
            callback.performDefault()
            return
        }

        if (backPressedHandler.isPresent) {
            // A handler returning false did not consume the press, so default handling follows.
            if (!backPressedHandler.get().handleBackPressed()) {
                callback.performDefault()
            }
        } else if (fragment !is ShopMainFragmentV2 && fragment !is TraceListTabFragment &&
            fragment !is MemberZoneFragmentV3 && fragment !is CustomMemberZoneFragment &&
            fragment != null
        ) {
            // Any other non-null fragment leads back to ShopMainFragmentV2 instead of leaving,
            // e.g. a page swapped into content_frame without a back stack entry.
            FragmentNavigator.create()
                .setFragment(ShopMainFragmentV2())
                .setContainerId(R.id.content_frame)
                .navigate(this)
        } else {
            // Needs a second back press before exiting
            backPressHelper.checkExit(this) {
                callback.exit()
            }
        }
    }

    private fun loadFloatingAndPopupAds() {
        addDisposable(
            mainActivityRepo.getCmsThemeAdInfo().subscribeWith(
                object : NySubscriber<CmsThemeAdInfo>() {
                    override fun onNext(themeAdInfo: CmsThemeAdInfo) {
                        val floatingAdWrapper = themeAdInfo.floatingAdWrapper
                        // Passed on every response, whether or not a popup ad ends up shown.
                        this@MainActivity.floatingAdViewModel.setFloatingAdWrapper(floatingAdWrapper)

                        val adWrapper = themeAdInfo.popupAdWrapper
                        // The ad check counts as done as soon as the response arrives, before the
                        // show decision.
                        this@MainActivity.actionController.setAdChecked(true)

                        // Google Ad Manager content follows the daily frequency checker, image
                        // content follows counts stored in PopupAdPrefs, and any other content
                        // type is never shown.
                        val isAubShowable = when (adWrapper.content) {
                            is GoogleAdManagerPopupAd -> {
                                val checker = this@MainActivity.mainActivityRepo.googleAdTimeChecker
                                // The display count from the server must be passed before
                                // shouldShowAd is asked.
                                checker.setFrequencyPerDay(adWrapper.displayCount)

                                checker.shouldShowAd()
                            }
                            is ImagePopupAd -> {
                                val popupAdPrefs = PopupAdPrefs(this@MainActivity)
                                val willForceShow = adWrapper.willForceShow

                                // An image ad is considered only when no popup exists or the
                                // existing one is hidden.
                                if (this@MainActivity.popupAd == null || this@MainActivity.popupAd?.isVisible == false) {
                                    if (willForceShow.not()) {
                                        // Worked example with displayCount 3: a new ad id sets
                                        // remainingCount to 3 and shows. The same id last shown
                                        // yesterday also resets to 3 and shows. The same id shown
                                        // today shows with 1 left and is skipped with 0. The count
                                        // drops only when the showAdEvent observer actually shows
                                        // the ad.
                                        if (popupAdPrefs.adId == adWrapper.adId) {
                                            // Have the same ad id in SharedPrefs
                                            if (TimeUtils.isBeforeToday(popupAdPrefs.lastShowTime)) {
                                                // If it is the next day,
                                                // reset the remaining display count
                                                popupAdPrefs.remainingCount = adWrapper.displayCount
                                                true
                                            } else if (popupAdPrefs.remainingCount > 0) {
                                                // If display count is left for today
                                                true
                                            } else {
                                                false
                                            }
                                        } else {
                                            // A different stored id means a new ad, so its count
                                            // starts from the server's display count.
                                            popupAdPrefs.remainingCount = adWrapper.displayCount
                                            true
                                        }
                                    } else {
                                        // willForceShow bypasses the id and count checks, though a
                                        // visible popup still blocks it.
                                        true
                                    }
                                } else { // means PopupAd is showing now
                                    false
                                }
                            }
                            else -> {
                                false
                            }
                        }

                        val dcInitInfo = QuasaTraAppProvider.getInstance().dcInitInfo
                        // When a QuasaTra home page exists, the popup is withheld even if the ad
                        // qualifies.
                        val hasHomePage = dcInitInfo?.homePageMeta?.existHomePage == true

                        // No ad popup while a QuasaTra home page exists
                        if (isAubShowable && !hasHomePage) {
                            this@MainActivity.actionController.setPopupAdWrapper(adWrapper)
                            this@MainActivity.actionController.addAction(MainPageActionType.Ad)
                        }
                        // Called whether or not an Ad action was added, so the controller always
                        // hears that the ad check finished.
                        this@MainActivity.actionController.checkNextAction()
                    }

                    override fun onError(throwable: Throwable) {
                        // Errors also mark the check done, so a failed request never leaves the ad
                        // flag unset.
                        this@MainActivity.actionController.setAdChecked(true)
                        this@MainActivity.actionController.checkNextAction()
                    }
                },
            ),
        )
    }

    private fun refreshPromotionCheck() {
        // Promotions are checked only with a login cookie; without one the check is marked done
        // right away.
        if (TorlaNixCookieStore.hasLoginCookie()) {
            promotionChecker.check()
        } else {
            actionController.setPromotionChecked(true)
            actionController.checkNextAction()
        }
    }

    // ==============================================================================
    // region Init
    // ==============================================================================

    private fun setupInitProcess(savedInstanceState: Bundle?, isQuasaTraEnable: Boolean) {
        // The flag is saved before the connection starts, so the install referrer is checked once
        // per install, even if that connection fails.
        if (!prefs.isCpdlChecked) {
            prefs.isCpdlChecked = true
            checkInstallReferrer()
        }
        // Observers are attached before the checks below can add actions.
        observeViewModels()
        // Runs on every creation, including recreation from saved state.
        handleWidgetIntent()
        AnalyticsManager.getInstance().sendOpenAppEvent()

        // Only on a fresh creation: bottom navigation, intent routing, the wallet loading
        // indicator, promotion flag sync, the home fragment and the employee referral check.
        if (savedInstanceState == null) {
            val doNothingIntentUrlHandler = DoNothingIntentUrlHandler()
            val walletIntentUrlHandler = WalletIntentUrlHandler(walletLauncher)
            NyBottomNavigationViewUtils.setupBottomNavigation(this, walletLauncher)
            // Returns whether the launching intent was handled; wallet-related URLs are given to
            // the handler built on walletLauncher.
            val isIntentHandled = IntentTargetHelperV2(WeakReference(this))
                .handleIntent(intent, doNothingIntentUrlHandler, walletIntentUrlHandler)
            walletLauncher.setLoadingListener { isLoading ->
                if (isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
            syncPromotionSharePref()

            // When another activity sits below this one in its task, the screen closes after the
            // intent was already routed, and the rest of setupInitProcess is skipped.
            if (!isTaskRoot) {
                finish()
                return
            }

            if (!isQuasaTraEnable) {
                showHomeFragment()
            }

            // A handled intent skips the referral check but still marks it done so the controller
            // can continue.
            if (isIntentHandled) {
                actionController.setEmployeeReferralChecked(true)
                actionController.checkNextAction()
            } else {
                checkEmployeeReferralCode()
            }
        }

        // Refreshes the cart badge count on each creation.
        ShoppingCartCountHelper.refreshCount(null)

        val appVersionName = getAppVersionName()

        // The push profile sync needs a device id and is skipped without one.
        if (IdManager.isDeviceIdReady()) {
            val lastUpgradedAppVersion = prefs.getInt("lastUpgradedAppVersion", 0)
            try {
                val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
                // Stored 0: every push switch is turned on, the profile is sent, and the stored
                // value becomes versionCode on success. Stored 120 with versionCode 121: the
                // profile is sent unchanged and 121 is stored. Stored 121 with 121: only the value
                // is rewritten. A failed request stores nothing, so the next creation retries.
                if (lastUpgradedAppVersion > 0 && lastUpgradedAppVersion >= versionCode) {
                    prefs.edit()
                        .putInt("lastUpgradedAppVersion", versionCode)
                        .apply()
                } else {
                    addDisposable(
                        TorlaNixApiClientV2.getNotifyProfile(IdManager.getDeviceId())
                            .flatMap { profileReturnCode ->
                                // Turn on every push switch when no upgraded version has been recorded
                                if (lastUpgradedAppVersion <= 0) {
                                    profileReturnCode.Data.APPPushProfileList.forEach {
                                        it.switchValue = true
                                    }
                                }
                                TorlaNixApiClientV2.updateNotifyProfile(profileReturnCode)
                            }
                            .subscribeWith(object : NySubscriber<ReturnCode>() {
                                override fun onNext(returnCode: ReturnCode) {
                                    prefs.edit()
                                        .putInt("lastUpgradedAppVersion", versionCode)
                                        .apply()
                                }
                            })
                    )
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        // Fetched with the shop id, app version and login state; the announcement flag is set only
        // once the response arrives.
        addDisposable(
            mainActivityRepo.getAnnouncements(NyConfigV2.getShopPmsId(), appVersionName, LoginStatusHelper.isLoggedIn())
                .subscribeWith(object : NySubscriber<AnnouncementWrapper>() {
                    override fun onNext(announcementWrapper: AnnouncementWrapper) {
                        actionController.setAnnouncementChecked(true)

                        // An empty list clears stored announcement state; a non-empty list is
                        // shown starting at index 0, and the helper reports whether an
                        // Announcement action is needed.
                        if (announcementWrapper.announcements.isNotEmpty()) {
                            announcementHelper = AnnouncementHelper(this@MainActivity, actionController) { hasAnnouncement ->
                                if (hasAnnouncement) {
                                    actionController.addAction(MainPageActionType.Announcement)
                                }
                            }
                            announcementHelper?.showAnnouncement(announcementWrapper.announcements, 0)
                        } else {
                            AnnouncementSharedPreferencesHelper(this@MainActivity).clearAll()
                        }

                        // ForceLogoutHelper checks the list with the login manager and reports
                        // through its callback whether a ForceLogout action is needed.
                        if (announcementWrapper.forceLogoutList.isNotEmpty()) {
                            val loginManager = ModuleProvider.getInstance().loginManager
                            forceLogoutHelper = ForceLogoutHelper(this@MainActivity, loginManager, actionController) { hasForceLogout ->
                                if (hasForceLogout) {
                                    actionController.addAction(MainPageActionType.ForceLogout)
                                }
                            }
                            forceLogoutHelper?.check(announcementWrapper.forceLogoutList)
                        }

                        // Runs after the flag is set and any helpers have started.
                        actionController.checkNextAction()
                    }
                })
        )

        addDisposable(
            mainActivityRepo.getShopStaticSettingByGroupNameKey(NyConfigV2.getShopPmsId(), "AppFirstDownload", "IsDisplay")
                .subscribeWith(object : NySubscriber<ShopStaticSettingByGroupNameKeyResponse>() {
                    override fun onNext(response: ShopStaticSettingByGroupNameKeyResponse?) {
                        // Only the string "0" turns the first-download display off; any other
                        // value, including a null response or data, turns it on.
                        val value = response?.data?.value
                        if (value == "0") {
                            PromotionSharePreferenceHelper(this@MainActivity).setAppFirstDownloadDisplay(false)
                        } else {
                            PromotionSharePreferenceHelper(this@MainActivity).setAppFirstDownloadDisplay(true)
                        }
                    }
                })
        )

        val lineFrInfo = LineFrInfo(this)
        val lineFrId = lineFrInfo.lineFrId
        // An empty id means nothing is pending. The id is cleared before sending, so it goes out
        // at most once whatever the outcome, and the response is ignored.
        if (lineFrId.isNotEmpty()) {
            lineFrInfo.clear()
            addDisposable(
                mainActivityRepo.sendLineFrInfo(NyConfigV2.getShopPmsId(), lineFrId)
                    .subscribeWith(object : NySubscriber<ReturnCode>() {
                        override fun onNext(returnCode: ReturnCode) {
                        }
                    })
            )
        }

        // Starts the member tier check last.
        loadMainPageData()
    }

    private fun checkInstallReferrer() {
        CpdlInstallReferrerReceiver(this).startConnection()
    }

    fun getAppVersionName(): String {
        // Prefers the installed package's versionName and falls back to the configured name when
        // the lookup fails or returns null; setupInitProcess passes it to the announcements
        // request.
        var appVersionName = NyConfigV2.versionName
        try {
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            if (versionName != null) {
                appVersionName = versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Falls back to the configured version name
        }
        return appVersionName
    }

    // endregion

    // ==============================================================================
    // region Announcement and update dialogs
    // ==============================================================================

    private fun showAnnouncementDialog(message: String, announcementType: Int) {
        // The builder is shared with the update dialog helpers, which add buttons and a title.
        // Type 101 means force update, 103 optional update, 105 a close-app notice and 201 a plain
        // announcement; any other type shows nothing.
        val announcementDialog = AlertDialog.Builder(this).setMessage(message)
        val downloadController = DownloadController(this)

        when (announcementType) {
            101 -> {
                // Server app info supplies the package name and the non-Google download switch; on
                // error the configured values are used so the dialog still appears.
                addDisposable(
                    mainActivityRepo.getAppInfo(NyConfigV2.getShopPmsId())
                        .subscribeWith(object : NySubscriber<AppInfo>() {
                            override fun onNext(appInfo: AppInfo) {
                                showForceUpdateDialog(
                                    appInfo.androidPackageName,
                                    appInfo.isEnableAppUpdateOfAndroidNonGoogle,
                                    announcementDialog,
                                    downloadController
                                )
                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                                showForceUpdateDialog(
                                    NyConfigV2.getAndroidPackageName(),
                                    NyConfigV2.getEnableAppUpdateOfAndroidNonGoogle(),
                                    announcementDialog,
                                    downloadController
                                )
                            }
                        })
                )
            }

            103 -> {
                addDisposable(
                    mainActivityRepo.getAppInfo(NyConfigV2.getShopPmsId())
                        .subscribeWith(object : NySubscriber<AppInfo>() {
                            override fun onNext(appInfo: AppInfo) {
                                showOptionalUpdateDialog(
                                    appInfo.androidPackageName,
                                    appInfo.isEnableAppUpdateOfAndroidNonGoogle,
                                    announcementDialog,
                                    downloadController
                                )
                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                                showOptionalUpdateDialog(
                                    NyConfigV2.getAndroidPackageName(),
                                    NyConfigV2.getEnableAppUpdateOfAndroidNonGoogle(),
                                    announcementDialog,
                                    downloadController
                                )
                            }
                        })
                )
            }

            105 -> {
                // OK or cancel closes the activity.
                announcementDialog.setPositiveButton(R.string.ok) { _, _ -> finish() }
                    .setOnCancelListener { finish() }
                    .setTitle(R.string.announcement_closeapp)
                    .show()
            }

            201 -> {
                // Any dismissal finishes the action so the controller can move on.
                announcementDialog.setPositiveButton(R.string.ok) { _, _ -> }
                    .setOnDismissListener { actionController.onActionFinished() }
                    .setTitle(R.string.announcement_announce)
                    .show()
            }
        }
    }

    private fun showForceLoginDialog() {
        // The first callback opens login and the second cancels the dialog. The third resets the
        // force-login state and reruns the promotion check.
        DialogUtils.showLoginDialog(
            this,
            { _, _ ->
                val route = NyRouteDestinations.toLoginMainActivity()
                route.navigate(this)
            },
            { dialog, _ ->
                dialog.cancel()
            },
            {
                forceLoginShown = false
                // The promotion flag is cleared before rerunning so the check reports again.
                actionController.setPromotionChecked(false)
                refreshPromotionCheck()
            }
        )
    }

    private fun showForceUpdateDialog(
        appDownloadUrl: String,
        isEnableAppUpdateOfAndroidNonGoogle: Boolean,
        announcementDialog: AlertDialog.Builder,
        downloadController: DownloadController,
    ) {
        // There is no negative button, and cancel closes the activity. Non-Google installs start a
        // download and stay open; otherwise the store opens for the given package and the activity
        // finishes.
        announcementDialog.setPositiveButton(R.string.announcement_go_update) { _, _ ->
            if (isEnableAppUpdateOfAndroidNonGoogle) {
                downloadController.startDownload()
            } else {
                ThirdPartyUtils.openAppStore(
                    this,
                    appDownloadUrl
                )
                finish()
            }
        }.setTitle(R.string.announcement_fore_update_title)
            .setOnCancelListener { finish() }
            .show()
    }

    fun checkAppUpdate() {
        // A flexible update starts only when one is available or a developer-triggered update is
        // in progress, and the flexible type is allowed. 108 is the request code passed to
        // startUpdateFlowForResult, and failures are ignored.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask
            .addOnSuccessListener { appUpdateInfo ->
                if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ||
                        appUpdateInfo.updateAvailability()
                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            this,
                            108
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                }
            }
            .addOnFailureListener { }
    }

    private fun showOptionalUpdateDialog(
        appDownloadUrl: String,
        isEnableAppUpdateOfAndroidNonGoogle: Boolean,
        announcementDialog: AlertDialog.Builder,
        downloadController: DownloadController
    ) {
        // Non-Google installs download directly. Otherwise in-app update is used only when the
        // server package equals the configured one and the user is a Google Play user; anything
        // else opens the store.
        announcementDialog.setPositiveButton(R.string.announcement_go_update) { _, _ ->
            if (isEnableAppUpdateOfAndroidNonGoogle) {
                downloadController.startDownload()
            } else {
                // Use in-app update if the app is from Google Play
                if (appDownloadUrl == NyConfigV2.getAndroidPackageName() &&
                    NyConfigV2.getGooglePlayInAppUpdateControl().isAndroidGooglePlayUser()
                ) {
                        checkAppUpdate()
                    } else {
                        ThirdPartyUtils.openAppStore(
                            this,
                            appDownloadUrl
                        )
                    }
            }
        }.setNegativeButton(R.string.ecoupon_dialog_promotion_i_know) { _, _ ->
            actionController.onActionFinished()
        }
            .setTitle(R.string.announcement_update_title)
            .show()
    }

    // endregion

    // =======================================================================
    // region Event callbacks
    // =======================================================================

    private fun setNotificationPermissionRequested() {
        // Persisted under the key checkNotificationPermission reads, so later resumes and launches
        // do not add the action again.
        prefs.edit()
            .putBoolean("com.torlanix.reuqest.post.notification.permission", true)
            .apply()
    }

    private fun setScreenshotPermissionRequested() {
        // Persisted under the key loadVipMemberSettings reads before deciding on the
        // ScreenshotDetect action.
        prefs.edit()
            .putBoolean("com.torlanix.reuqest.screenshot.detect.permission", true)
            .apply()
    }

    private fun showNotificationPermissionDialog() {
        // The runtime notification permission exists only from Android 13 (TIRAMISU); below that
        // no dialog is shown here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val dialog = PostNotificationDialog()
            dialog.setCancelable(false)
            dialog.setMode(PostNotificationMode.REQUEST)
            // Confirm requests the notification permission, and its completion callback finishes
            // the action.
            dialog.setOnConfirmListener {
                permissionHelper.request(
                    this,
                    { actionController.onActionFinished() },
                    *PermissionHelperV2.notificationRuntimePermission
                )
            }
            dialog.show(supportFragmentManager, "postNotificationDialog")
        }
    }

    private fun showHomeFragment() {
        val shopMainFragment = ShopMainFragmentV2()
        // commitAllowingStateLoss avoids IllegalStateException after state is saved, and
        // executePendingTransactions applies the replace at once so the fragment sits in
        // content_frame before later steps run.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, shopMainFragment)
            .commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    }

    private fun isFromWelcomePage(): Boolean {
        // Set by the welcome page when it opens this screen; defaults to false.
        return intent.getBooleanExtra("com.torlanix.welcomepageactivity.from.welcomepage", false)
    }

    private fun showScreenshotDetectionDialog() {
        val screenshotDialog = ScreenshotRequestDialog()
        screenshotDialog.setCancelable(false)
        // The dialog cannot be cancelled, so dismissal comes only through its buttons, and that
        // dismissal finishes the action.
        screenshotDialog.setOnDismissCallback {
            actionController.onActionFinished()
        }
        screenshotDialog.setOnBtnClickListener(
            object : OnBtnClickListener {
                override fun onPositiveClick() {
                    // The requested flag is stored only after the permission request returns; the
                    // negative button stores it right away.
                    permissionHelper.request(
                        this@MainActivity,
                        { setScreenshotPermissionRequested() },
                        *PermissionHelperV2.readMediaImagesPermission
                    )
                }

                override fun onNegativeClick() {
                    setScreenshotPermissionRequested()
                }
            }
        )
        screenshotDialog.show(supportFragmentManager, "screenshotRequestDialog")
    }

    // endregion

    private fun observeViewModels() {
        cmsMemberCardViewModel.openWalletEvent.observe(
            this,
            Observer<String?> { barCode ->
                if (barCode != null) {
                    walletLauncher.start(
                        WalletPageType.StoredValue(barCode, StoredValueIdType.MembershipCard),
                        true,
                        NyConfigV2.getWalletLaunchOption()
                    )
                }
            }
        )

        actionController.showAppDisablePopupEvent.observe(
            this,
            Observer<MainActivityActionController.Event.ShowAppDisablePopup> {
                appStatusChecker.showAppDisableDialog()
            }
        )

        actionController.showAnnouncementEvent.observe(
            this,
            Observer<MainActivityActionController.Event.ShowAnnouncement> { (announcementType, message) ->
                showAnnouncementDialog(message, announcementType)
            }
        )

        actionController.showForceLogoutEvent.observe(
            this,
            Observer<MainActivityActionController.Event.ShowForceLogout> { (message) ->
                forceLogoutHelper?.showForceLogoutDialog(message)
            }
        )

        actionController.showForceLoginEvent.observe(
            this,
            Observer<MainActivityActionController.Event.ShowForceLogin> {
                showForceLoginDialog()
            }
        )

        actionController.promotionCheckResultEvent.observe(
            this,
            Observer<PromotionCheckResult> { promotionCheckResult ->
                promotionCheckResult?.let {
                    // A null result shows nothing; any other result opens the shop home present
                    // dialog.
                    ShopHomePresentDialog(this).show(it)
                }
            }
        )

        actionController.showAdEvent.observe(
            this,
            Observer<MainActivityActionController.Event.ShowAd> { (adWrapper) ->
                popupAd = PopupAd.newInstance(adWrapper)
                // Closing the popup finishes the action.
                popupAd?.setOnCloseListener {
                    actionController.onActionFinished()
                }

                when (adWrapper.content) {
                    is GoogleAdManagerPopupAd -> {
                        // The impression is recorded before loading, so a failed load still counts
                        // toward the daily frequency.
                        mainActivityRepo.googleAdTimeChecker.recordAdShown()

                        val imageView = NyGoogleAdNativeFormatImageView(this).also {
                            val googleAdItem = adWrapper.content.googleAdItem
                            val contentType = getString(com.torlanix.module.base.R.string.fa_content_type_gam_ad_home_popup)
                            val contentId = getString(com.torlanix.module.base.R.string.fa_home)
                            it.loadAd(googleAdItem, contentType, contentId)
                        }

                        val adLoadingData = imageView.adLoadingStatus
                        // LOADED attaches the view and shows the popup, and FAIL finishes the
                        // action. Both remove the observer so it acts once; other statuses keep
                        // waiting.
                        adLoadingData.observe(
                            this,
                            Observer<GoogleAdLoadingStatus> {
                                when (it) {
                                    GoogleAdLoadingStatus.LOADED -> {
                                        popupAd?.setAdView(imageView)
                                        popupAd?.show(supportFragmentManager, "")

                                        adLoadingData.removeObservers(this)
                                    }
                                    GoogleAdLoadingStatus.FAIL -> {
                                        actionController.onActionFinished()

                                        adLoadingData.removeObservers(this)
                                    }
                                    else -> {
                                    }
                                }
                            }
                        )
                    }
                    is ImagePopupAd -> {
                        // Updates the values loadFloatingAndPopupAds checks: for example,
                        // remaining 3 becomes 2 and the last show time becomes now, so same-day
                        // checks depend on the count.
                        val popupAdPrefs = PopupAdPrefs(this)
                        popupAdPrefs.adId = adWrapper.adId
                        popupAdPrefs.lastShowTime = System.currentTimeMillis()
                        // decrease the shown count
                        popupAdPrefs.remainingCount = popupAdPrefs.remainingCount - 1

                        // Show the ad popup page
                        popupAd?.show(supportFragmentManager, "")
                    }
                    else -> {
                        // Content of any other type is skipped by finishing the action.
                        actionController.onActionFinished()
                    }
                }
            }
        )

        actionController.notificationPermissionEvent.observe(
            this,
            Observer<MainActivityActionController.Event.NotificationPermission> {
                // The in-memory flag stops repeated events from showing the dialog twice.
                if (notificationPermissionRequested.not()) {
                    notificationPermissionRequested = true
                    setNotificationPermissionRequested()
                    showNotificationPermissionDialog()
                }
            }
        )

        actionController.screenshotDetectionPermissionDialogEvent.observe(
            this,
            Observer<MainActivityActionController.Event.ScreenshotDetectionPermissionDialog> {
                // When already requested, the action finishes at once; otherwise both the memory
                // and stored flags are set before the dialog opens.
                if (screenshotPermissionGranted.not()) {
                    screenshotPermissionGranted = true
                    setScreenshotPermissionRequested()
                    showScreenshotDetectionDialog()
                } else {
                    actionController.onActionFinished()
                }
            }
        )

        actionController.showEmployeeReferralCodeBindingPopupEvent.observe(
            this,
            Observer<MainActivityActionController.Event.ShowEmployeeReferralCodeBindingPopup> { (info) ->
                if (info.isSuccess) {
                    // On success, the New register type gets the new-member toast and others the
                    // referee binding toast, and the action finishes at once. On failure a dialog
                    // shows the bound employee id and name, and the action finishes in its
                    // callback.
                    if (info.registerType == RefereeRegisterType.New) {
                        val message = getString(R.string.employee_referral_code_binding_success_new_member)
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                    } else {
                        val message =
                            getString(R.string.referee_binding_succeed_title)
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                    }
                    actionController.onActionFinished()
                } else {
                    val content = getString(
                        R.string.employee_referral_code_member_already_bounded,
                        info.employeeId,
                        info.employeeName
                    )
                    DialogUtils.showMessageDialog(
                        this,
                        content,
                        { actionController.onActionFinished() },
                        null
                    )
                }
            }
        )

        actionController.widgetActionDialogEvent.observe(
            this,
            Observer<MainActivityActionController.Event.WidgetActionDialog> { (widgetAction) ->
                when (widgetAction) {
                    // ShowMemberBarcode shows the member barcode with the invoice carrier
                    // disabled; SetInvoiceCarrier shows the carrier barcode directly.
                    WidgetAction.ShowMemberBarcode -> {
                        GenerateBarCodeHelper().also {
                            it.enableInvoiceCarrier(false)
                            it.showBarCode(this)
                        }
                    }
                    WidgetAction.SetInvoiceCarrier -> {
                        GenerateBarCodeHelper().showInvoiceCarrierBarcode(this, null)
                    }
                }
            }
        )

        actionController.memberTierEvent.observe(
            this,
            Observer<MainActivityActionController.Event.ShowMemberTierEvent> { event ->
                if (!LoginStatusHelper.isLoggedIn()) return@Observer

                // Logged-out users were turned away above with nothing shown. useDefault opens the
                // member-level web page with the icon URL; otherwise the event's button URL opens,
                // and closing the dialog finishes the action.
                val memberTierEvent = event.memberTierEvent
                val backgroundImageUrl = event.backgroundImageUrl
                val iconImageUrl = event.iconImageUrl

                MemberTierEventDialog.show(
                    data = memberTierEvent,
                    memberCardUrl = backgroundImageUrl,
                    memberLevelUrl = iconImageUrl,
                    defaultResId = R.drawable.default_member_card,
                    context = this,
                    onConfirmClick = {
                        if (memberTierEvent.useDefault) {
                            WebActivityUtils.createRouteMeta(
                                MemberLevelWebFragmentEntryObj.key,
                                MemberLevelWebFragmentArgs(iconImageUrl).toBundle()
                            ).navigate(this)
                        } else {
                            ActivityNavUtils.navigateToUrl(this, memberTierEvent.content.buttonUrl)
                        }
                    },
                    onCloseDialog = { actionController.onActionFinished() }
                )
            }
        )
    }

    // =======================================================================
    // region Platform
    // =======================================================================
    @JvmField
    var showWalletAction: ShowWalletAction? = null

    /**
     * Both fields hold the actions registered in registerPlatformActions, so onDestroy can
     * unregister those same instances.
     */
    @JvmField
    var showMemberCardPopupAction: ShowMemberCardPopupAction? = null

    private fun unregisterPlatformActions() {
        // Each field stays null unless openDCHomePage ran, so nothing is unregistered in the other
        // modes.
        showWalletAction?.let {
            val dcApp = QuasaTraAppProvider.getInstance().dcApp
            dcApp.platformEventCenter.unregisterAction(it)
        }

        showMemberCardPopupAction?.let {
            val dcApp = QuasaTraAppProvider.getInstance().dcApp
            dcApp.platformEventCenter.unregisterAction(it)
        }
    }
    // endregion

    // =======================================================================
    // region QuasaTra native home page
    // =======================================================================

    override fun getToolbarElevation(): Elevation {
        // Keeps the toolbar flat.
        return Elevation.LevelZero
    }

    private fun openDCHomePage(
        dcApp: QuasaTraApp,
        urlPath: String
    ) {
        // The scaffold body is cleared only when this activity is the root of its task.
        if (isTaskRoot) {
            dcApp.appGlobal.cleanScaffoldBody()
        }

        // Registers the wallet and member-card actions before the page is composed.
        registerPlatformActions(this)

        // Gets the home page view model for this path, passing this activity's hash code as a
        // string key.
        val homePageViewModel = dcViewModels(
            this,
            dcApp,
            urlPath,
            this.hashCode().toString(),
        )

        // Scroll values go to scrollDetector; the lambda reads the field when called, so the
        // assignment further down is in place by then.
        homePageViewModel.setPageScrollManager {
            scrollDetector?.onScroll(it.value)
        }

        val nativeHomePageToolbox = FloatingToolbox(this).also {
            // The hidden long-click opens the debug dialog only when the debug tool is enabled in
            // debug prefs.
            if (QuasaTraDebugPrefs(it.context).isDebugToolEnabled()) {
                it.setHiddenLongClickListener {
                    val debugDialog = QuasaTraDebugDialog(it.context)
                    debugDialog.show()
                }
            }
            it.setOnScrollToTopListener(
                object : OnScrollToTopListener {
                    override fun onScrollToTop() {
                        // Scroll-to-top goes through the view model's app to the render view.
                        homePageViewModel.dcApp.appGlobal.scrollToTopDCRenderView()
                    }
                },
            )

            scrollDetector = ScrollDetector(it)
        }

        // Sets Compose content as the whole screen; no XML layout is inflated in this mode.
        setContent {
            QuasaTraMainPage(
                walletLauncher = this@MainActivity.walletLauncher,
                dcAppViewModel = homePageViewModel,
                floatingToolbox = nativeHomePageToolbox,
                deferredEventService = this@MainActivity.deferredEventService,
                onBackClick = {
                    onBackPressedDispatcher.onBackPressed()
                },
            )

            LaunchedEffect(Unit) {
            }
        }
    }

    override fun refreshMainPage() {
        // Finishes the current action so the controller can move on.
        actionController.onActionFinished()
    }

    // endregion

    // =======================================================================
    // region QuasaTra web view home page
    // =======================================================================
    private fun openDCHomePageViaWebView(
        dcApp: QuasaTraApp,
        urlPath: String
    ) {
        val domainName = dcApp.appGlobal.currentDomain
        val destination = "https://$domainName$urlPath"
        // One cookie processor is shared by the web view and the debug flag setup.
        val cookieProcessor = WebViewCookieProcessor()

        // init floating toolbox
        val webViewHomePageToolbox = FloatingToolbox(
            context = this@MainActivity,
        ).also {
            it.setOnScrollToTopListener(
                object : OnScrollToTopListener {
                    override fun onScrollToTop() {
                        // Scroll-to-top asks the web controller to move the page to the top.
                        nyWebController.goTop()
                    }
                },
            )

            scrollDetector = ScrollDetector(it)
        }

        setContent {
            LegacyDcWebView(
                deferredEventService = this@MainActivity.deferredEventService,
                webController = this@MainActivity.nyWebController,
                showProgressBar = true,
                walletLauncher = this@MainActivity.walletLauncher,
                webViewCookieProcessor = cookieProcessor,
                floatingToolboxView = webViewHomePageToolbox,
                initProcess = {
                    this@MainActivity.webViewBackHandler.also {
                        // Back first walks the web view history through the controller.
                        it.setGoBackAction {
                            this@MainActivity.nyWebController.goBack()
                        }
                        // The AndroidX dispatcher calls the most recently added enabled callback
                        // first, so this web-view callback runs before the activity's own back
                        // handling.
                        this@MainActivity.onBackPressedDispatcher.addCallback(it.backPressedCallback)
                    }

                    DCWebViewUtils.addCDCWebViewDebugFlag(
                        webContext = this@MainActivity,
                        controller = this@MainActivity.nyWebController,
                        webViewCookieProcessor = cookieProcessor,
                        destination = destination,
                        walletLauncher = this@MainActivity.walletLauncher,
                        deferredEventService = this@MainActivity.deferredEventService,
                    )
                },
                onBackButtonClick = {
                    onBackPressedDispatcher.onBackPressed()
                },
            )

            LaunchedEffect(Unit) {
            }
        }
    }

    // endregion

    /**
     * Check if this user can be a employee referral member.
     */
    private fun checkEmployeeReferralCode() {
        val refereeInfo = EmployeeReferralCodeInfo(this)
        // Requires login and a stored referral code; otherwise the check is marked done and the
        // stored code is left in place.
        if (LoginStatusHelper.isLoggedIn() && refereeInfo.hasReferralCode()) {
            addDisposable(
                mainActivityRepo.insertEmployeeReferee(
                    refereeInfo,
                    NySetting(this).outerId,
                    NyConfigV2.getShopPmsId()
                ).subscribeWith(object : NySubscriber<RefereeInsertWrapper>() {
                    override fun onNext(refereeRegisterResult: RefereeInsertWrapper?) {
                        if (refereeRegisterResult != null) {
                            // The employee id and name are saved only when both are non-empty.
                            if (refereeRegisterResult.employeeId.isNotEmpty() &&
                                refereeRegisterResult.employeeName.isNotEmpty()
                            ) {
                                val nySetting = NySetting(this@MainActivity)
                                nySetting.saveEmployeeId(refereeRegisterResult.employeeId)
                                nySetting.saveEmployeeName(refereeRegisterResult.employeeName)
                            }

                            // The controller then gets the wrapper and an EmployeeReferralCode
                            // action, and the stored code is cleared afterwards so it is not sent
                            // again.
                            actionController.setEmployeeReferralChecked(true)
                            actionController.setRefereeInsertWrapper(refereeRegisterResult)
                            actionController.addAction(MainPageActionType.EmployeeReferralCode)
                            actionController.checkNextAction()

                            refereeInfo.clear()
                        }
                    }

                    override fun onError(t: Throwable) {
                        // An error marks the check done without clearing the stored code, so a
                        // later creation tries again.
                        actionController.setEmployeeReferralChecked(true)
                        actionController.checkNextAction()
                    }
                })
            )
        } else {
            actionController.setEmployeeReferralChecked(true)
            actionController.checkNextAction()
        }
    }

    private fun handleWidgetIntent() {
        // Without extras there is no widget action; the check is marked done right away.
        if (intent.extras == null) {
            actionController.setWidgetActionChecked(true)
            actionController.checkNextAction()
            return
        }

        val extras = intent.extras
        val torlaNixWidgetAction = extras?.getString(
            "com.torlanix.welcomepageactivity.widget.action",
            ""
        )
        if (torlaNixWidgetAction?.isNotEmpty() == true) {
            // The string must match a WidgetAction constant name exactly, since valueOf throws
            // otherwise; an empty or missing string adds nothing.
            actionController.setWidgetAction(WidgetAction.valueOf(torlaNixWidgetAction))
            actionController.addAction(MainPageActionType.BarcodeDialog)
        }

        actionController.setWidgetActionChecked(true)
        actionController.checkNextAction()
    }

    private fun loadVipMemberSettings() {
        addDisposable(mainActivityRepo.getVipMemberDisplaySettings().subscribeWith(object : NySubscriber<VIPMemberDisplaySettingsData>() {
            override fun onNext(settingsData: VIPMemberDisplaySettingsData?) {
                // A null response turns screenshot detection off and leaves the other config
                // values untouched.
                val isEnableScreenshot = settingsData?.IsInfoSecurityEnable ?: false
                settingsData?.let {
                    NyConfigV2.setEnableMembershipCard(it.isEnableMembershipCard)
                    NyConfigV2.setEnableStoredValue(it.isEnableStoredValue)
                    NyConfigV2.setReceiptEntryConfig(it.walletSettingData)
                    NyConfigV2.setEnableStampPoint(it.isEnableStampPoint)
                    // The full settings object is also stored as JSON through Gson.
                    NyConfigV2.setVipMemberDisplaySettings(
                        Gson().toJson(it)
                    )
                }

                // Screenshot detection is on only when both the server and the device allow it
                NyConfigV2.setEnableScreenshotDetectByServer(
                    isEnableScreenshot &&
                        ScreenshotDetector.isEnable()
                )
                // For example, with the server and device both enabled, no stored request and no
                // granted permission, a ScreenshotDetect action is added; a stored request or a
                // granted permission adds nothing.
                if (isEnableScreenshot && ScreenshotDetector.isEnable()) {
                    screenshotPermissionGranted = prefs.getBoolean(
                        "com.torlanix.reuqest.screenshot.detect.permission",
                        false
                    )

                    val isPermissionGranted = permissionHelper.isGranted(
                        *PermissionHelperV2.readMediaImagesPermission
                    )

                    // If haven't GRANT or requested yet, send the action
                    if (screenshotPermissionGranted.not() && isPermissionGranted.not()) {
                        actionController.addAction(MainPageActionType.ScreenshotDetect)
                    }
                }

                // Success and error both mark the check done.
                actionController.setScreenshotDetectChecked(true)
                actionController.checkNextAction()
            }

            override fun onError(t: Throwable) {
                actionController.setScreenshotDetectChecked(true)
                actionController.checkNextAction()
            }
        }))
    }

    private fun syncPromotionSharePref() {
        val promotionSharePrefs = PromotionSharePreferenceHelper(this)
        // The promotion flag is cleared unless this screen was opened from the welcome page.
        if (!isFromWelcomePage() && promotionSharePrefs.isShowPromotion) {
            promotionSharePrefs.isShowPromotion = false
        }
    }

    private fun loadMainPageData() {
        // Logged-in users get the member tier check from the view model; others have it marked
        // done at once.
        if (LoginStatusHelper.isLoggedIn()) {
            mainActivityViewModel.checkMemberTierEvent()
        } else {
            actionController.setMemberTierChecked(true)
            actionController.checkNextAction()
        }
    }

    private fun checkNotificationPermission() {
        // Marked done first because the decision is synchronous. The action is added only when
        // notifications are off and were never requested; with notifications on, nothing is added.
        actionController.setNotificationPermissionChecked(true)
        notificationPermissionRequested = prefs.getBoolean(
            "com.torlanix.reuqest.post.notification.permission",
            false
        )

        if (NotificationManagerCompat.from(this).areNotificationsEnabled().not() &&
            notificationPermissionRequested.not()
        ) {
            actionController.addAction(MainPageActionType.NotificationPermission)
        }
    }

    private fun registerPlatformActions(context: Context) {
        // ShowWallet Action
        val showWalletAction = ShowWalletAction { _ ->
            walletLauncher.start(WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard))
        }

        // Each call replaces the stored references with the new instances.
        this.showWalletAction = showWalletAction
        QuasaTraAppProvider.getInstance()
            .dcApp
            .platformEventCenter
            .registerAction(showWalletAction)

        // ShowMemberCardPopup Action
        val showMemberCardPopupAction = ShowMemberCardPopupAction { _ ->
            if (LoginStatusHelper.isLoggedIn()) {
                // The context is cast to FragmentActivity; openDCHomePage passes this activity.
                GenerateBarCodeHelper().showBarCode(context as FragmentActivity)
            } else {
                // For a logged-out user the barcode popup is deferred until after login, then the
                // login screen opens.
                deferredEventService.addEvent(Event.ShowBarcodePopupAfterLogin)
                NyRouteDestinations.toLoginMainActivity().navigate(context)
            }
        }

        this.showMemberCardPopupAction = showMemberCardPopupAction
        QuasaTraAppProvider.getInstance()
            .dcApp
            .platformEventCenter
            .registerAction(showMemberCardPopupAction)
    }

    companion object
}
