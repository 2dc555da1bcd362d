/*
 * Common base activity that sets up edge-to-edge layout, locale, status bar styling, a network
 * snackbar and in-app update tracking. onCreate enables edge-to-edge drawing, pads the content
 * view for system insets and registers itself with the Play AppUpdateManager, which then calls
 * onStateUpdate until a terminal status unregisters it. While the window has focus and
 * networkCheckEnabled is true, a NetworkHelper receiver shows or hides the snackbar; onPause hides
 * it and unregisters. attachBaseContext and applyOverrideConfiguration apply the app's chosen
 * locale to this activity's resources.
 */
package com.torlanix.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.torlanix.TorlaNixApp;
import com.torlanix.base.helper.NetworkHelper;
import com.torlanix.base.utils.NetworkUtils;
import com.torlanix.base.utils.locale.LocaleUtils;
import com.torlanix.base.utils.ui.BaseTintUtils;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.base.utils.ui.Elevation;
import com.torlanix.base.utils.ui.UiUtilsKt;
import com.torlanix.base.views.appcompat.NetworkSnackBar;
import com.torlanix.module.base.R;

public class NyBaseActionBarActivity extends AppCompatActivity implements InstallStateUpdatedListener {

    public NetworkHelper networkHelper = new NetworkHelper();
    public NetworkSnackBar networkSnackBar = new NetworkSnackBar();

    public AppUpdateManager appUpdateManager;

    /**
     * Read in onWindowFocusChanged, so a subclass must change it before the window first gains
     * focus, as WelcomePageActivity does in onCreate.
     */
    public boolean networkCheckEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both calls come before super.onCreate so the window is set to draw behind the system
        // bars before any content is set.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);

        installInsetsListener();
        // Chooses dark or light status bar icons from the theme color; see isLightColor.
        updateStatusBarAppearance(CmsColor.getInstance().getThemeColor());

        // The listener stays registered for the activity's lifetime unless onStateUpdate removes
        // it earlier on a terminal status; onDestroy removes it in any case.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.registerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // appUpdateManager is null if onCreate never got as far as creating it.
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        hideNetworkSnackBar();
        networkHelper.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Elevation.elevate(this, getElevation());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && networkCheckEnabled) {
            // Registered each time focus is gained and removed in onPause, so the receiver is
            // active only while this screen is in front.
            networkHelper.register(this, new NetworkHelper.OnReceiveListener() {
                @Override
                public void onReceive(Context context) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        showNetworkSnackBar(context);
                    } else {
                        hideNetworkSnackBar();
                    }
                }
            });
        }
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        if (null != toolbar) {
            super.setSupportActionBar(toolbar);
            BaseTintUtils.tintToolbar(toolbar);

            Drawable overflow = toolbar.getOverflowIcon();
            if (null != overflow) {
                Drawable wrappedOverflow = DrawableCompat.wrap(overflow);
                DrawableCompat.setTint(wrappedOverflow.mutate(), CmsColor.getInstance().getToolbarIconColor());
                toolbar.setOverflowIcon(wrappedOverflow);
            }

            // The toolbar grows by the status bar height and gets the same top padding, so its
            // content sits below the status bar while its background fills behind it; for example
            // a 56px toolbar dimension with a 24px status bar gives height 80 and top padding 24.
            int statusBarHeight = UiUtilsKt.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = toolbar.getResources().getDimensionPixelSize(R.dimen.toolbar_height) + statusBarHeight;
            toolbar.setLayoutParams(params);
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public final void installInsetsListener() {
        Window window = getWindow();
        if (null != window) {
            // The content view is padded left, right and bottom by the combined system bar,
            // display cutout and keyboard insets but gets no top padding, because
            // setSupportActionBar pads the toolbar for the status bar; returning CONSUMED keeps
            // child views from receiving the insets.
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView().findViewById(android.R.id.content), (v, windowInsets) -> {
                Insets systemBars = windowInsets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout()
                                | WindowInsetsCompat.Type.ime());
                v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    public final void showNetworkSnackBar(Context context) {
        networkSnackBar.show(context);
    }

    public final void hideNetworkSnackBar() {
        networkSnackBar.dismiss();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(localizeConfiguration(overrideConfiguration));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Under Robolectric the base context is attached unchanged; otherwise it is wrapped with
        // the app locale, the app-wide locale is updated, and the resulting configuration is
        // localized again.
        if ("robolectric".equals(Build.FINGERPRINT)) {
            //noinspection RestrictedApi
            super.attachBaseContext(newBase);
        } else {
            //noinspection RestrictedApi
            super.attachBaseContext(LocaleUtils.wrapContext(newBase));
            TorlaNixApp.updateLocale();
            applyOverrideConfiguration(newBase.getResources().getConfiguration());
        }
    }

    /**
     * Localize Configuration
     *
     * @param config Configuration that to be localized
     * @return Localized Configuration
     */
    public final Configuration localizeConfiguration(Configuration config) {
        // Changes and returns the same Configuration instance it was given.
        config.setLocale(LocaleUtils.getCurrentLocale(this));
        return config;
    }

    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        switch (state.installStatus()) {
            // These statuses end tracking and unregister the listener; DOWNLOADING and PENDING
            // keep it registered.
            case InstallStatus.FAILED:
            case InstallStatus.CANCELED:
            case InstallStatus.INSTALLED:
            case InstallStatus.REQUIRES_UI_INTENT:
            case InstallStatus.UNKNOWN:
                appUpdateManager.unregisterListener(this);
                break;
            case InstallStatus.DOWNLOADED:
                // The snackbar appears only while this activity has window focus, and its OK
                // action installs the downloaded update.
                if (hasWindowFocus()) {
                    Snackbar.make(
                            getWindow().getDecorView()
                                    .findViewById(android.R.id.content),
                            getString(R.string.in_app_update_downloaded),
                            Snackbar.LENGTH_LONG
                    ).setAction(getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appUpdateManager.completeUpdate();
                                }
                            }
                    ).setBackgroundTint(getColor(R.color.snack_bar_background))
                            .setTextColor(getColor(R.color.cms_color_white))
                            .setActionTextColor(getColor(R.color.cms_color_regularBlue))
                            .show();
                }
                break;
            case InstallStatus.DOWNLOADING:
                break;
            case InstallStatus.PENDING:
                break;
        }
    }

    public Elevation getElevation() {
        return Elevation.LevelOne;
    }

    public void setNetworkCheckEnabled(boolean enabled) {
        networkCheckEnabled = enabled;
    }

    public final void updateStatusBarAppearance(int color) {
        boolean isLightColor = isLightColor(color);
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), decorView);
        windowInsetsController.setAppearanceLightStatusBars(isLightColor);
    }

    public final boolean isLightColor(int color) {
        // Weighted RGB brightness, scaled to the range 0 to 1 and compared with 0.5. White gives
        // 1.0, which counts as light and selects dark icons. Pure red gives 255 × 0.299 / 255 =
        // 0.299, which counts as dark and selects light icons. Gray 128 gives about 0.502, which
        // counts as light.
        return ((double) (0.299 * Color.red(color)) + (0.587 * Color.green(color)) + (0.114 * Color.blue(color))) / 255 > 0.5;
    }
}
