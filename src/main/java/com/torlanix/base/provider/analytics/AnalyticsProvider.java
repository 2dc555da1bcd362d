/*
 * One shared instance forwards screen-view tracking to the AnalyticsManager companion instance, so
 * base screens never call that manager directly.
 */
package com.torlanix.base.provider.analytics;

import com.torlanix.analytics.AnalyticsManager;

/**
 * Hands base screens the app's analytics.
 */
public class AnalyticsProvider {
    private static final AnalyticsProvider INSTANCE = new AnalyticsProvider();

    public static AnalyticsProvider getInstance() {
        return INSTANCE;
    }

    public void trackScreen(String screen) {
        AnalyticsManager.Companion.getInstance().trackScreen(screen);
    }
}
