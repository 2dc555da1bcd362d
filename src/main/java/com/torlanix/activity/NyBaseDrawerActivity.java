package com.torlanix.activity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.module.base.R;

/**
 * Base for the app's content screens: an action bar with the custom title and a toolbar whose
 * navigation icon goes back.
 */
public abstract class NyBaseDrawerActivity extends NyActionBarActivity {

    public void setToolbarTitle(@NonNull String title) {
        setActionBarTitle(title);
    }

    private android.widget.ProgressBar loadingView;

    /** A spinner over the content (added again if the content was replaced since). */
    public void showLoading() {
        android.view.ViewGroup content = findViewById(android.R.id.content);
        if (content == null) return;
        if (loadingView == null) loadingView = new android.widget.ProgressBar(this);
        if (loadingView.getParent() == null) {
            content.addView(loadingView, new android.widget.FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    /** The shadow under the toolbar; subclasses change it. */
    public com.torlanix.base.utils.ui.Elevation getToolbarElevation() {
        return com.torlanix.base.utils.ui.Elevation.LevelOne;
    }

    @Override
    public com.torlanix.base.utils.ui.Elevation getElevation() {
        return getToolbarElevation();
    }

    /** The menu icon of the screens whose toolbar opens the side menu. */
    public android.graphics.drawable.Drawable getDrawerIcon() {
        return androidx.core.content.ContextCompat.getDrawable(this, com.torlanix.R.drawable.ic_product_drawer_menu);
    }

    /** The side menu lives on the main screen: it is brought back to the front. */
    public void openDrawer() {
        startActivity(new android.content.Intent().setClassName(this, "com.torlanix.MainActivity")
                .addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** The toolbar's back chevron goes back (through the back dispatcher, so back callbacks run). */
    public void initActionBar() {
        setNavigationClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    /** Places the custom action bar title (Gravity.CENTER centres it). */
    public void setActionBarTitleGravity(int gravity) {
        if (getSupportActionBar() == null || getSupportActionBar().getCustomView() == null) return;
        View title = getSupportActionBar().getCustomView();
        if (title.getLayoutParams() instanceof androidx.appcompat.app.ActionBar.LayoutParams) {
            ((androidx.appcompat.app.ActionBar.LayoutParams) title.getLayoutParams()).gravity = gravity;
            title.requestLayout();
        }
    }

    /** Shows the back chevron on the toolbar (id toolbar) and runs the listener when it is tapped. */
    public void setNavigationClickListener(@NonNull View.OnClickListener listener) {
        Toolbar toolbar = findViewById(com.torlanix.R.id.toolbar);
        if (toolbar == null) return;
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(CmsColor.getInstance().getToolbarIconColor());
        }
        toolbar.setNavigationOnClickListener(listener);
    }
}
