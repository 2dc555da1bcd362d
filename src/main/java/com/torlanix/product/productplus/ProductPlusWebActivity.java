/*
 * Concrete web activity that sets the action bar title from a string resource. It logs the three
 * scale gesture callbacks and reports a screen view through trackScreen when started.
 */
package com.torlanix.product.productplus;

import android.view.ScaleGestureDetector;

import com.torlanix.R;
import com.torlanix.utils.Utils;

public class ProductPlusWebActivity extends TorlanixWebActivity {


    @Override
    public void setupTitle() {
        this.setActionBarTitle(getString(R.string.product_plus_web_actionbar_title));
    }

    @Override
    public void onScale(ScaleGestureDetector detector) {
        Utils.log("---> onScale");
    }

    @Override
    public void onScaleBegin(ScaleGestureDetector detector) {
        Utils.log("---> onScaleBegin");
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Utils.log("---> onScaleEnd");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, so each time the activity becomes visible again the screen
        // view is reported again.
        this.trackScreen(getString(R.string.product_plus_ga_screen_html));
    }

}
