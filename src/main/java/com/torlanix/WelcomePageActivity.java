/*
 * Runs the app's launch screen: it shows a logo placeholder, checks device security, then either
 * loads startup data or shows an offline screen, and finally hands off to the next screen.
 * onCreate starts a launch timeout monitor, checks once per process for a downloaded app update
 * and sets up the logo. onResume subscribes to the view model and runs the root check, and a safe
 * result calls checkNetworkAndLoad. A successful fetch arrives as an ActivityFinishEvent, which
 * refreshes currency rates, initializes the QuasaTra app and ad tracking, and posts loadRunnable
 * to build the outgoing intent. Failures arrive as a WelcomePageErrorEvent; a Break event ends on
 * the offline view, whose reconnect button repeats the network check.
 */
package com.torlanix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;

import com.quasatra.app.morpheus.QuasaTraApp;
import com.quasatra.app.morpheus.debug.DebugInfo;
import com.quasatra.app.morpheus.report.ReportData;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.InstallStatus;
import com.torlanix.activity.NyActionBarActivity;
import com.torlanix.adtracking.AdTrackingHelper;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.agatha.AppProxyLogger;
import com.torlanix.base.backpressed.EnhancedBackPressedCallback;
import com.torlanix.base.helper.CensorHelper;
import com.torlanix.base.modulecontract.ModuleProvider;
import com.torlanix.base.utils.ActivityExtKt;
import com.torlanix.base.utils.MsgUtils;
import com.torlanix.base.utils.NetworkUtils;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.base.views.dialog.AlertDialogFragment;
import com.torlanix.branding.BrandingShowManager;
import com.torlanix.core.analytics.crashlytics.NyCrashlytics;
import com.torlanix.core.design.cloud.QuasaTraAppProvider;
import com.torlanix.core.design.cloud.QuasaTraInitializer;
import com.torlanix.core.global.config.NyConfigV2;
import com.torlanix.core.login.LoginStatusHelper;
import com.torlanix.core.model.exception.DisplayCodeException;
import com.torlanix.quasatra.log.DCLogException;
import com.torlanix.quasatra.log.DCLogKt;
import com.torlanix.main.WelcomeOfflineView;
import com.torlanix.memberzone.GenerateBarCodeHelper;
import com.torlanix.monitor.LaunchTimeoutMonitor;
import com.torlanix.security.RootDetector;
import com.torlanix.security.SecureState;
import com.torlanix.utils.CurrencyRateProcessor;
import com.torlanix.welcomepage.WelcomePageIntentProcessor;
import com.torlanix.welcomepage.WelcomePageViewModel;
import com.torlanix.welcomepage.WelcomePageViewModelFactory;
import com.torlanix.welcomepage.data.ActivityFinishEvent;
import com.torlanix.welcomepage.exception.WelcomePageErrorEvent;

import kotlin.Unit;

/**
 * Activity to initial process before app started:
 * 1. Show the placeholder screen before content/offline view shown.
 * 2. Check device security and network. If network is unavailable, show offline view.
 * 3. Assemble intent for final activity.
 */
public class WelcomePageActivity extends NyActionBarActivity {

    /**
     * Static, so the in-app update query runs at most once per process, however many times this
     * activity is created; checkAppUpdate clears it.
     */
    public static boolean appUpdateCheckPending = true;
    public WelcomeOfflineView offlineView;
    public OfflineViewDialog offlineDialog;
    /**
     * The no-argument constructor binds to the creating thread's looper, so posted work runs there
     * after the current event finishes.
     */
    public final Handler handler = new Handler();
    public LaunchTimeoutMonitor launchTimeoutMonitor;
	public WelcomePageViewModel viewModel;
    /**
     * Held in a field so onDestroy can remove this exact instance from the handler queue; a new
     * method reference would not match it.
     */
    public final Runnable loadRunnable = this::processWelcomeIntent;
    public final RootDetector rootDetector = new RootDetector(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before anything else so the timeout covers the whole launch; showOfflineView
        // cancels it once the launch stops at the offline screen.
        launchTimeoutMonitor = new LaunchTimeoutMonitor(
                this, WelcomePageActivity.class.getSimpleName(), LifecycleOwnerKt.getLifecycleScope(this)
        );
        launchTimeoutMonitor.start();

        // Back press gets no special handling here and falls through to the default behaviour.
        ActivityExtKt.addBackPressedCallback(this, callback -> {
			callback.performDefaultBackPressed();
			return null;
		});

		viewModel = new ViewModelProvider(this, new WelcomePageViewModelFactory(this))
				.get(WelcomePageViewModel.class);

		checkAppUpdate();

		viewModel.resetRepo();

        AnalyticsManager.Companion.getInstance().flushFacebookEvents();

        // The launch URI is tracked in Crashlytics only when the device passes the root check.
        checkSecureAndTrack(getIntent());

        // Turns off the base class's network snackbar, since this screen shows its own offline
        // view when there is no network.
        setNetworkCheckEnabled(false);

        setContentView(getLayoutResId());

        FrameLayout frameLayout = findViewById(R.id.welcome_root);
        ImageView logoImageView = findViewById(R.id.welcome_logo);
        // getIdentifier returns 0 when the app has no drawable named customize_logo; in that case
        // the theme color and the default logo are used.
        int logoDrawable = getResources().getIdentifier("customize_logo", "drawable", getPackageName());
        if (logoDrawable != 0) {
            applyCustomLogo(frameLayout, logoImageView, logoDrawable);
        } else {
            frameLayout.setBackgroundColor(CmsColor.getInstance().getThemeColor());
            logoImageView.setImageResource(R.drawable.logo_nav);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the security check and, if it passes, the network check and
        // data fetch start again each time the screen returns to the foreground.
        observeViewModel();
    }

    @Override
    public void onDestroy() {
        // Removes a pending intent-processing run so it cannot start after the activity is
        // destroyed.
        handler.removeCallbacks(loadRunnable);
        super.onDestroy();
    }

    public final void checkAppUpdate() {
        if (appUpdateCheckPending) {
			// The flag is cleared as soon as the query is sent, not when it succeeds, so a failed
			// query is not retried in this process.
			appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::completeUpdateIfDownloaded);
			appUpdateCheckPending = false;
        }
    }

    public final void observeViewModel() {
        viewModel.getActivityFinishLiveData().observe(this, this::onActivityFinishEvent);
        viewModel.getErrorEventLiveData().observe(this, this::onErrorEvent);
        rootDetector.check(this::onSecureStateChecked);
    }

	public final void completeUpdateIfDownloaded(AppUpdateInfo info) {
		// Only an update whose download has finished is installed; any other status is ignored
		// here.
		if (info.installStatus() == InstallStatus.DOWNLOADED) {
			appUpdateManager.completeUpdate();
		}
	}

    public final void onActivityFinishEvent(ActivityFinishEvent event) {
        handleActivityFinish(event);
    }

    public final void onErrorEvent(WelcomePageErrorEvent event) {
    	Throwable throwable = event.getThrowable();
		// A Break event means the launch cannot continue, so the offline screen replaces the
		// content and shows the error code when the cause carries one; other errors only show a
		// message and keep the current screen.
		if (event instanceof WelcomePageErrorEvent.Break) {
			if (throwable instanceof DisplayCodeException) {
				showOfflineView((DisplayCodeException) throwable);
			} else {
				showOfflineView(null);
			}
			return;
		}

		if (throwable instanceof DisplayCodeException) {
			showErrorMessage((DisplayCodeException) throwable);
		} else {
			MsgUtils.showDefaultErrorMessage(this);
		}
    }

    public final Unit onSecureStateChecked(SecureState state) {
		if (state.isSafe()) {
			checkNetworkAndLoad();
		} else {
			showSecurityAlerts(state);
		}
		return Unit.INSTANCE;
	}

	@LayoutRes
	public final int getLayoutResId() {
		return R.layout.welcome_page;
	}

    public final void processWelcomeIntent() {
		// Runs from loadRunnable after handleActivityFinish and passes the deep link and page
		// details fetched by the view model to WelcomePageIntentProcessor; a missing deep link is
		// passed as null.
		String deepLinkUriString = viewModel.getDeepLinkUri() != null ? viewModel.getDeepLinkUri().toString() : null;
        WelcomePageIntentProcessor intentProcessor = new WelcomePageIntentProcessor(
        		this,
				deepLinkUriString,
				viewModel.getPageTitle(),
				viewModel.getPageImageUrl(),
				viewModel.getPageSubtitle()
		);
        intentProcessor.process();
    }

    public final Unit reportDebugInfo(DebugInfo debugInfo) {
        // Each debug report goes to Crashlytics twice, as a log line and as a non-fatal
        // DCLogException carrying the same text, and then to the proxy logger; initQuasaTra binds
        // this as the debugger callback.
        String log = DCLogKt.debugInfoToLog(debugInfo);
        NyCrashlytics.getInstance().log(log);
        NyCrashlytics.getInstance().recordException(new DCLogException(log));
        AppProxyLogger appProxyLogger = AppProxyLogger.getInstance(getApplicationContext());
        DCLogKt.logDebugInfo(appProxyLogger, debugInfo);
        return Unit.INSTANCE;
    }

    public final Unit reportData(ReportData reportData) {
        // Same three destinations as reportDebugInfo, used for data reports bound through
        // bindReporter.
        String log = DCLogKt.reportDataToLog(reportData);
        NyCrashlytics.getInstance().log(log);
        NyCrashlytics.getInstance().recordException(new DCLogException(log));
        AppProxyLogger appProxyLogger = AppProxyLogger.getInstance(getApplicationContext());
        DCLogKt.logReportData(appProxyLogger, reportData);
        return Unit.INSTANCE;
    }

    public final Unit showMemberBarCode() {
		new GenerateBarCodeHelper().showBarCode(this);
		return Unit.INSTANCE;
	}

	public final Unit onReconnect() {
		// Shows the reconnecting state first; checkNetworkAndLoad then either starts the fetch or
		// rebuilds the offline view.
		offlineView.showReconnecting();
		checkNetworkAndLoad();
		return Unit.INSTANCE;
	}

	public final void onUsbDebugConfirm(DialogInterface dialog, int which) {
		logoutAndExit();
	}

	public final void onRootConfirm(DialogInterface dialog, int which) {
		logoutAndExit();
	}

	public final OfflineViewDialog createOfflineDialog() {
		return new OfflineViewDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissOfflineView();
			}
		});
	}

	/**
	 * Logs out only when a user is logged in, then finishes and ends the whole process with exit
	 * status 0; the OK button of either security alert leads here.
	 */
	public final void logoutAndExit() {
    	if (LoginStatusHelper.isLoggedIn()) {
			ModuleProvider.getInstance().getLoginModule().logout();
		}
    	finish();
		System.exit(0);
	}

	public final void dismissOfflineView() {
        if (offlineView != null) {
            offlineView.dismiss();
        }
	}

	public final void applyCustomLogo(FrameLayout layout, ImageView logo, int res) {
		String backgroundColor = NyConfigV2.INSTANCE.getWelcomeBackgroundColor();
		// If parsing the configured color throws either caught exception, for example because the
		// value is missing or malformed, the background falls back to white.
		try {
			layout.setBackgroundColor(Color.parseColor(backgroundColor));
		} catch (IllegalArgumentException | NullPointerException e) {
			layout.setBackgroundColor(Color.WHITE);
		}
		logo.setImageResource(res);
	}

	public final void initQuasaTra(boolean isAppReady) {
        // Nothing is configured when the view model reports the app is not ready; when it is
        // ready, cookies, network checker, both report callbacks and the JMESPath flag are all set
        // before initialize() is called.
        if (isAppReady) {
            QuasaTraApp quasaTraApp = QuasaTraAppProvider.getInstance().getQuasaTraApp();
            QuasaTraInitializer.setupCookies(quasaTraApp, this);
            QuasaTraInitializer.setupNetworkChecker(quasaTraApp, this);
            QuasaTraInitializer.bindDebugger(quasaTraApp, this::reportDebugInfo);
            QuasaTraInitializer.bindReporter(quasaTraApp, this::reportData);
            QuasaTraInitializer.setNativeJmespathEnabled(quasaTraApp, NyConfigV2.INSTANCE.getAppSettings().getQuasaTraSetting().isNativeJmespathEnable());
            quasaTraApp.initialize();
		}
	}

	public final void showErrorMessage(DisplayCodeException displayCodeException) {
		MsgUtils.showErrorMessage(this, displayCodeException.getCode());
    }

	public final void showOfflineView(@Nullable DisplayCodeException displayCodeException) {

        launchTimeoutMonitor.cancel();

        // Replaces the whole welcome layout, so the listeners below are attached again on each
        // call because the offline view is a new instance each time.
        setContentView(R.layout.welcome_page_offline);

        offlineView = findViewById(R.id.offline_view);
        offlineView.setOnClickReconnectListener(this::onReconnect);
        offlineView.setOnClickMemberBarCodeListener(this::showMemberBarCode);
        if (displayCodeException != null) {
            offlineView.showErrorCode(displayCodeException);
        }

        if (offlineDialog == null) {
            offlineDialog = createOfflineDialog();
		} else {
            offlineDialog.show();
		}
    }

	public final void showSecurityAlerts(SecureState secureState) {
		// The two checks are independent, so a device that is both rooted and in USB debugging
		// gets two non-cancelable alerts; OK on either one logs out and exits.
		if (secureState.isUsbDebugging()) {
			AlertDialogFragment.AlertDialogFragmentBuilder builder = new AlertDialogFragment.AlertDialogFragmentBuilder(this);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.alert_usb_debugging_error_message));
			builder.setPositiveButton(getString(R.string.ok), this::onUsbDebugConfirm);
			builder.show();
		}
		if (secureState.isRooted()) {
			AlertDialogFragment.AlertDialogFragmentBuilder builder = new AlertDialogFragment.AlertDialogFragmentBuilder(this);
			builder.setCancelable(false);
			builder.setMessage(getString(R.string.alert_root_error_message));
			builder.setPositiveButton(getString(R.string.ok), this::onRootConfirm);
			builder.show();
		}
    }

	public final void checkNetworkAndLoad() {
		// When branding is enabled, it is marked as not yet shown before each load attempt.
		if (NyConfigV2.INSTANCE.isBrandingShowEnabled()) {
			BrandingShowManager.getInstance().setShowed(false);
		}

		// With no network the offline view is shown directly and the view model is not called;
		// otherwise the fetch result comes back through the LiveData observed in observeViewModel.
		if (NetworkUtils.isNetworkAvailable(this)) {
			viewModel.fetchData(
					new AppStatusChecker(this),
					CensorHelper.getInstance(),
					getIntent(),
					QuasaTraAppProvider.getInstance().getQuasaTraApp()
			);
		} else {
			showOfflineView(null);
		}
	}

	public final void checkSecureAndTrack(Intent intent) {
		rootDetector.check(secureState -> {
			if (secureState.isSafe()) {
				Uri uri;
				// A non-empty url extra takes priority over the intent's data URI; when neither is
				// present, nothing is tracked.
				if (!TextUtils.isEmpty(intent.getStringExtra("com.torlanix.welcomepageactivity.url"))) {
					uri = Uri.parse(intent.getStringExtra("com.torlanix.welcomepageactivity.url"));
				} else {
					uri = intent.getData();
				}
				if (uri != null) {
					AnalyticsManager.Companion.getInstance().trackCrashlyticsUri(uri);
				}
			}
			return Unit.INSTANCE;
		});
	}

	@VisibleForTesting
	public void handleActivityFinish(ActivityFinishEvent event) {
		// Called for each finish event: it refreshes currency rates, initializes QuasaTra when the
		// app is ready and sets up ad tracking from the launch intent, then posts intent
		// processing to the handler so that it runs last.
		CurrencyRateProcessor.Companion.getInstance(WelcomePageActivity.this).updateRate();

		initQuasaTra(event.isAppReady());

		new AdTrackingHelper(this).setup(getIntent());

		handler.post(loadRunnable);
	}
}
