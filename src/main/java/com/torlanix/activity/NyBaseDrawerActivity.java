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
