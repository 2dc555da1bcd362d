/*
 * Hosts the wallet screens. A view model built from the launching intent drives navigation,
 * dialogs, loading, brightness and status bar styling through LiveData observers registered in
 * onCreate. On a fresh start the view model is initialized; after recreation, the access and user
 * identifiers saved in onSaveInstanceState are restored instead. Once a wallet config arrives, a
 * screenshot permission check runs and then leads to prepareSession and loadUserState. Route
 * changes replace the root fragment, and back presses finish with Cancel once the back stack holds
 * one entry or fewer.
 */
package com.garravio.sdk.wallet

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import com.garravio.sdk.core.database.repo.PaymentUrlHistoryRepo
import com.garravio.sdk.core.pref.wallet.WalletPreferences
import com.garravio.sdk.wallet.security.OverlayDetector
import com.torlanix.R

/**
 * Wallet host activity, drawn edge to edge: system bar and display cutout insets are applied to the
 * left, right and bottom of the content, none to the top.
 */
internal class WalletActivity : AppCompatActivity() {

    /**
     * Built on first access from the launching intent's wallet parameters; viewModels scopes it to
     * this activity so it survives configuration changes.
     */
    private val viewModel: WalletViewModel by viewModels {
        WalletViewModelFactory(intent.walletParams(), walletDependencies(), PaymentUrlHistoryRepo(this))
    }

    /**
     * The same lazy instance is registered with the fragment manager in onCreate and receives
     * window focus changes in onWindowFocusChanged.
     */
    private val lifecycleCallbacks by lazy { WalletFragmentLifecycleCallbacks() }
    /**
     * Lazy because it wraps this activity as a context; its first read happens in
     * applyOverrideConfiguration during attachBaseContext, after super has attached the base
     * context.
     */
    private val walletPreferences by lazy { WalletPreferences(this) }
    /**
     * Held so onStart can remove the previous callback before adding a new one.
     */
    private var backCallback: OnBackPressedCallback? = null

    /**
     * Registered at construction because the Activity Result API requires registration before the
     * activity starts. The grant result is ignored: granted or denied, the session is prepared,
     * user state is loaded and the dialog is marked shown so it is not offered again.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        viewModel.prepareSession()
        viewModel.loadUserState()
        walletPreferences.setScreenshotDialogShown(true)
    }
    /**
     * Enabled as soon as the activity is constructed; dispatchTouchEvent feeds it every touch
     * event.
     */
    val overlayDetector = OverlayDetector(this).also {
        it.setEnabled(true)
    }

    /**
     * Top padding is forced to 0 so content runs under the status bar. For example, insets of left
     * 0, top 24, right 0, bottom 48 give padding 0/0/0/48. Returning CONSUMED stops child views
     * from applying the same insets again.
     */
    fun applyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars() or
                WindowInsetsCompat.Type.displayCutout()
        )
        v.updatePadding(
            top = 0,
            left = insets.left,
            right = insets.right,
            bottom = insets.bottom,
        )
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * Replaces the locale in the given configuration with the one stored in wallet preferences
     * before the platform applies it; a null configuration is passed on unchanged. The platform
     * allows this call only before resources are first accessed.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        val locale = walletPreferences.locale()
        overrideConfiguration?.setLocale(java.util.Locale(locale.languageCode, locale.countryCode))
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * super runs first so the base context exists; the base context's current configuration is
     * then handed to applyOverrideConfiguration to apply the stored locale.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        applyOverrideConfiguration(newBase?.resources?.configuration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the edge-to-edge window setup is in place before
        // fragments and views are created.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            viewModel.initialize()
        } else {
            // Both identifiers must be present after recreation. onSaveInstanceState may have
            // stored null for either, and then a system error dialog is shown whose positive
            // button finishes with SystemError.
            val savedAccessId = savedInstanceState.getString(KEY_SAVED_ACCESS_ID)
            val savedUserId = savedInstanceState.getString(KEY_SAVED_USER_ID)
            if (savedAccessId == null || savedUserId == null) {
                showSystemErrorDialog(WalletErrorCode.SystemError)
            } else {
                viewModel.accessToken = savedAccessId
                viewModel.setUserIdentifier(savedUserId)
            }
        }

        // Needed for window.statusBarColor, set by the statusBarStyle observer, to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        setContentView(R.layout.activity_wallet)
        applyEdgeToEdgeInsets()
        // Not recursive: only fragments of the activity's own fragment manager are reported, not
        // nested child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks, false)
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        registerScreenshotCallbacks()

        // Each non-null config triggers the screenshot permission check, which is what starts
        // session preparation.
        viewModel.walletConfig.observe(this) {
            if (it != null) {
                checkScreenshotPermission()
            }
        }
        // Ignored until both the route state and its status are set. Each handled status replaces
        // the back stack with one screen, and then the content background takes the theme color or
        // black_800.
        viewModel.routeState.observe(this) {
            if (it != null && it.status != null) {
                // The theme color is a string parsed by Color.parseColor, for example "#FF112233".
                val backgroundColor = it.config?.theme?.backgroundColor?.let { color ->
                    Color.parseColor(color)
                } ?: ContextCompat.getColor(this, R.color.black_800)
                when (it.status) {
                    RouteKind.VerificationRequired -> {
                        // Uses the full-screen verification fragment when the parameters ask for
                        // it, otherwise a dialog over the current content. The dialog branch
                        // returns early, so the background is left unchanged.
                        if (viewModel.params.useVerification) {
                            val fragment = VerificationFragment()
                            DialogHelper.navigateTo(
                                this,
                                fragment,
                                transitionMode = FragmentTransitionMode.PopStackAndAdd,
                            )
                        } else {
                            val dialogFragment = VerificationDialogFragment()
                            dialogFragment.listener = { defaultAction ->
                                val dialogDefaultAction = defaultAction.value
                                val fragmentCleared = defaultAction.cause
                                DialogHelper.handleDialogResult(
                                    this,
                                    dialogDefaultAction,
                                    fragmentCleared
                                )
                            }
                            dialogFragment.present(this)
                            return@observe
                        }
                    }
                    RouteKind.ActivationRequired -> {
                        // useVerification also sends activation to VerificationFragment instead of
                        // ActivationFragment.
                        val fragment = if (viewModel.params.useVerification) VerificationFragment() else ActivationFragment()
                        DialogHelper.navigateTo(
                            this,
                            fragment,
                            transitionMode = FragmentTransitionMode.PopStackAndAdd,
                        )
                    }
                    RouteKind.Active -> {
                        // A Check landing page yields null; then nothing is navigated and the
                        // background stays as it was.
                        val fragment = landingFragment(viewModel.params.landingPage)
                        if (fragment != null) {
                            // Passes the fragment's own arguments, so the destinations set in
                            // landingFragment for PayOffline and StoredValue reach DialogHelper;
                            // other pages get an empty Bundle.
                            val args = fragment.arguments ?: Bundle()
                            DialogHelper.navigateTo(
                                this,
                                fragment,
                                args,
                                FragmentTransitionMode.PopStackAndAdd,
                            )
                        } else {
                            return@observe
                        }
                    }
                    RouteKind.Restricted -> {
                        val fragment = RestrictedFragment()
                        DialogHelper.navigateTo(
                            this,
                            fragment,
                            transitionMode = FragmentTransitionMode.PopStackAndAdd,
                        )
                    }
                    else -> {
                        // Any other status is treated as an illegal user; returning skips the
                        // background change.
                        showSystemErrorDialog(WalletErrorCode.IllegalUser)
                        return@observe
                    }
                }
                setContentBackground(backgroundColor)
            }
        }
        viewModel.loginState.observe(this) {
            // Only these two login states are handled here; every other value is ignored by the
            // activity.
            when (it.value) {
                LoginStatus2.LoginVerificationRequired -> {
                    val dialogFragment = LoginVerificationDialogFragment()
                    dialogFragment.listener = { defaultAction ->
                        val dialogDefaultAction = defaultAction.value
                        val fragmentCleared = defaultAction.cause
                        DialogHelper.handleDialogResult(
                            this,
                            dialogDefaultAction,
                            fragmentCleared
                        )
                    }
                    dialogFragment.present(this)
                }
                LoginStatus2.SystemError -> showSystemErrorDialog(WalletErrorCode.SystemError, it.cause)
                else -> {}
            }
        }
        viewModel.errorEvent.observe(this) {
            if (it != null) {
                // The event's error is looked up as a WalletErrorCode by its constant name.
                val systemError = WalletErrorCode.fromName(it.value.name)
                showSystemErrorDialog(systemError, it.cause)
            }
        }
        viewModel.finishEvent.observe(this) {
            if (it != null) {
                DialogHelper.finishWithResult(this, it)
            }
        }
        viewModel.isLoading.observe(this) {
            if (it != null) {
                val isVisible = it
                progressbar.isVisible = isVisible
            }
        }
        viewModel.screenBrightness.observe(this) {
            if (it != null) {
                // The attributes are edited and then reassigned to the window, since changing the
                // returned LayoutParams alone does not update the window. screenBrightness runs
                // from 0 to 1, and a negative value means the user's preferred brightness.
                window?.attributes?.apply {
                    screenBrightness = it
                    window.attributes = this
                }
            }
        }
        viewModel.statusBarStyle.observe(this) {
            if (it != null) {
                window.statusBarColor = it.color
                // Light status bars mean dark icons, meant for light bar colors.
                WindowCompat.getInsetsController(window, window.decorView).apply {
                    isAppearanceLightStatusBars = it.lightStatusBar
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both identifiers are saved for onCreate to restore; a null value here makes the restore
        // path show a system error.
        outState.putString(KEY_SAVED_ACCESS_ID, viewModel.currentAccessIdentifier())
        outState.putString(KEY_SAVED_USER_ID, viewModel.currentUserIdentifier())
        super.onSaveInstanceState(outState)
    }

    /**
     * Maps the requested landing page to its root fragment. The when covers every LandingPage, and
     * only Check yields no fragment. PayOffline and StoredValue both open PayOfflineFragment and
     * differ in the passcode.destination value and, for StoredValue, a nested bundle.
     */
    private fun landingFragment(landingPage: LandingPage): Fragment? {
        return when (landingPage) {
            LandingPage.Check -> null
            LandingPage.Manage -> ManageFragment()
            LandingPage.ConfirmToPay -> ConfirmToPayFragment()
            LandingPage.PayOffline -> {
                PayOfflineFragment().apply {
                    arguments = Bundle().apply {
                        putString("passcode.destination", "PayOffline")
                    }
                }
            }
            LandingPage.StoredValue -> {
                PayOfflineFragment().apply {
                    // Both ids come from the launching intent's extras and are null when absent;
                    // they are nested under passcode.destination.bundle.
                    val storedValueId = intent.extras?.getString("storedValueId")
                    val storedValueIdType = intent.extras?.getString("storedValueIdType")
                    val arg = Bundle().apply {
                        putString("stored.value.stored.value.id", storedValueId)
                        putString("stored.value.stored.value.id.type", storedValueIdType)
                    }
                    arguments = Bundle().apply {
                        putString("passcode.destination", "StoredValue")
                        putBundle("passcode.destination.bundle", arg)
                    }
                }
            }
            LandingPage.Settings -> SettingsFragment()
        }
    }

    override fun onStart() {
        super.onStart()
        // A new callback is added on every start; removing the previous one first keeps only one
        // of these in the dispatcher.
        backCallback?.remove()
        backCallback = onBackPressedDispatcher.addCallback {
            // With one entry or fewer the wallet is at its root screen, so back ends the activity
            // with Cancel. For example, a count of 1 finishes, while 2 pops a screen.
            when (supportFragmentManager.backStackEntryCount <= 1) {
                true -> {
                    DialogHelper.finishWithResult(
                        this@WalletActivity,
                        WalletErrorCode.Cancel,
                    )
                }
                false -> {
                    // Prevent infinite recursion
                    isEnabled = false
                    // While this callback is disabled, the press goes to the next enabled callback
                    // or the default handling, which can pop the fragment back stack. Re-enabling
                    // it afterwards keeps it active for the next press.
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }
    }

    /**
     * Sets a solid background on the fragment container; it is called after each routed
     * navigation.
     */
    private fun setContentBackground(@ColorInt color: Int) {
        val contentView = findViewById<View>(R.id.content_fragment)
        contentView.background = ColorDrawable(color)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Forwarded together with the activity, so lifecycleCallbacks sees focus gains and losses.
        lifecycleCallbacks.onWindowFocusChanged(hasFocus, this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // detects overlays on top of the SDK
        overlayDetector.onTouchEvent(ev)
        // The detector's result is not used, and the event is always dispatched normally.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The dialog is shown only if it was never marked shown and the permission is not granted;
     * otherwise the session starts at once. Both dialog buttons lead to prepareSession and then
     * loadUserState, the positive one through permissionLauncher's callback.
     */
    private fun checkScreenshotPermission() {
        val isOfflinePermissionGranted =
            checkSelfPermission(PermissionHelper.screenshotPermission()) == PackageManager.PERMISSION_GRANTED
        val shouldShowDialog = !walletPreferences.isScreenshotDialogShown() && !isOfflinePermissionGranted
        if (shouldShowDialog) {
            AlertDialogFragment().apply {
                this.title = this@WalletActivity.getString(R.string.screenshot_detection_title)
                this.description = this@WalletActivity.getString(R.string.screenshot_detection_desc)
                this.positiveText = this@WalletActivity.getString(R.string.screenshot_detection_activate)
                this.onPositiveClick = { permissionLauncher.launch(PermissionHelper.screenshotPermission()) }
                setNegativeButton(onDismiss = {
                    walletPreferences.setScreenshotDialogShown(true)
                    viewModel.prepareSession()
                    viewModel.loadUserState()
                },)
                show(this@WalletActivity)
            }
        } else {
            viewModel.prepareSession()
            viewModel.loadUserState()
        }
    }

    private fun applyEdgeToEdgeInsets() {
        // Lets the window draw behind the system bars and routes the insets for
        // android.R.id.content to applyWindowInsets.
        WindowCompat.setDecorFitsSystemWindows(this.window, false)
        ViewCompat.setOnApplyWindowInsetsListener(
            this.window.decorView.findViewById(android.R.id.content),
            ::applyWindowInsets,
        )
    }

    private fun registerScreenshotCallbacks() {
        val alertView = findViewById<FrameLayout>(R.id.layout_screenshot_alert)
        val screenshotAlertView = ScreenshotAlertView(alertView)
        // The callbacks get the alert container wrapped in ScreenshotAlertView and are registered
        // non-recursively, so they see only the activity's direct fragments.
        val screenshotCallbacks = ScreenshotLifecycleCallbacks(this, screenshotAlertView)
        supportFragmentManager.registerFragmentLifecycleCallbacks(screenshotCallbacks, false)
    }

    /**
     * Shows the generic system error text, with the cause formatted in when present; pressing
     * positive finishes with errorCode.
     */
    private fun showSystemErrorDialog(errorCode: WalletErrorCode, walletErrorCause: WalletErrorCause? = null) {
        DialogHelper.showErrorDialog(
            this,
            bodyText = DialogHelper.formatErrorMessage(
                getString(R.string.error_dialog_system_description),
                walletErrorCause
            ),
            positivePressed = {
                DialogHelper.finishWithResult(this, errorCode)
            }
        )
    }

    companion object
}

/**
 * Bundle keys shared by onSaveInstanceState and the restore branch in onCreate.
 */
private val KEY_SAVED_ACCESS_ID = "savedAccessIdentifier"
private val KEY_SAVED_USER_ID = "savedUserIdentifier"
