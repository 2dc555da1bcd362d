/*
 * Sets up the process in onCreate in a fixed order, with shop configuration first, and keeps a
 * static instance for app-wide context and resources. Its lifecycle callbacks track the resumed
 * activity, so getCurrentActivity returns it, or null while none is resumed.
 */
package com.torlanix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.modulecontract.ModuleProvider;
import com.torlanix.base.utils.locale.LocaleUtils;
import com.torlanix.base.work.HibernationRemindScheduler;
import com.torlanix.base.work.SessionWorkScheduler;
import com.torlanix.core.design.cloud.QuasaTraAppProvider;
import com.torlanix.core.global.config.NyConfigV2;
import com.torlanix.core.global.config.TorlaNixWSConfig;
import com.torlanix.nineyirouter.NyRouter;

/**
 * The Application: loads the shop settings, starts analytics, the design-cloud app and the modules
 * (ServiceLoader's ModuleApplications, whose route atlases go to the router), and keeps
 * the activity that is in front for the callers that need one.
 */
public class TorlaNixApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate; getAppContext and getAppResources dereference it, so calling them
     * earlier throws NullPointerException.
     */
    private static TorlaNixApp instance;

    @Nullable
    private Activity currentActivity;

    public static TorlaNixApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    /**
     * Puts the locale chosen in the app onto the application's resources, so text read through the
     * application context follows it too.
     */
    public static void updateLocale() {
        Resources resources = instance.getResources();
        android.content.res.Configuration config = resources.getConfiguration();
        // setLocale changes the configuration object the resources return, and updateConfiguration
        // then applies it with the current display metrics.
        config.setLocale(LocaleUtils.getCurrentLocale(instance));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initialisers below run, so the static accessors already work while
        // they run.
        instance = this;
        registerActivityLifecycleCallbacks(this);
        NyConfigV2.INSTANCE.init(this);
        // NyConfigV2 is initialised on the line above before it becomes the web-service domain
        // provider.
        TorlaNixWSConfig.domainProvider = NyConfigV2.INSTANCE;
        AnalyticsManager.Companion.getInstance().initAnalytics(this);
        QuasaTraAppProvider.getInstance().init(this);
        SessionWorkScheduler.start(this);
        ModuleProvider.getInstance().init(this);
        NyRouter.init(this);
        // The atlases are read after ModuleProvider.init and handed to the router after
        // NyRouter.init.
        NyRouter.setRouteAtlases(ModuleProvider.getInstance().getRouteAtlases());
        HibernationRemindScheduler.schedule(this);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // The identity check keeps a newer activity: if B resumes before A pauses, A's pause
        // leaves B as current instead of clearing it.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
