package com.torlanix.base.provider.application;

import android.content.Context;

import com.torlanix.TorlaNixApp;

/**
 * Hands the application context to code that has no context of its own.
 */
public class ApplicationProvider {
    private static final ApplicationProvider INSTANCE = new ApplicationProvider();

    public static ApplicationProvider getInstance() {
        return INSTANCE;
    }

    public Context getProviderAppContext() {
        return TorlaNixApp.getAppContext();
    }
}
