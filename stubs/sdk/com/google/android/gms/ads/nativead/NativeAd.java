/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): only the members the app calls. No ads are served. */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
