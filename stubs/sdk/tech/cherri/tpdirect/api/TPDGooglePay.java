// Stand-in for TapPay's Google Pay (tech.cherri:tpdirect, not served here): Google Pay is never
// available on this device, so no payment is made and nothing is ever reported paid.
package tech.cherri.tpdirect.api;

import android.app.Activity;

public class TPDGooglePay {
    public interface TPDGooglePayListener {
        void onReadinessChecked(boolean isReadyToPay, String msg);
    }

    public TPDGooglePay(Activity activity) {
    }

    public void isGooglePayAvailable(TPDGooglePayListener listener) {
        listener.onReadinessChecked(false, "Google Pay is not available");
    }
}
