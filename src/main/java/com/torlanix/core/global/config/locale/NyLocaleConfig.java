package com.torlanix.core.global.config.locale;

import android.content.Context;

import com.torlanix.base.utils.locale.LocaleUtils;

import java.util.Locale;

/**
 * The locale settings as read at the moment of the call.
 */
public class NyLocaleConfig {
    private final Context context;

    public NyLocaleConfig(Context context) {
        this.context = context;
    }

    public Locale getLocale() {
        return LocaleUtils.getCurrentLocale(context);
    }

    /** The shop's currency code (for example "TWD"). */
    public String getCurrencyName() {
        return com.torlanix.core.global.config.NyConfigV2.INSTANCE.getCurrency();
    }
}
