/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): only the members the app calls. No ads are served. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
}
