/*
 * Base activity that sends every action bar title and custom view through ActionBarModeHandler,
 * switching the support action bar to custom-view-only display before each hand-off, and that
 * rejects toolbars carrying their own title.
 */
package com.torlanix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.torlanix.base.provider.analytics.AnalyticsProvider;
import com.torlanix.base.views.appcompat.ActionBarModeHandler;
import com.torlanix.base.views.appcompat.IActionBarFragment;
import com.torlanix.module.base.R;

public abstract class NyActionBarActivity extends NyBaseActionBarActivity implements IActionBarFragment {

	public ActionBarModeHandler actionBarModeHandler = new ActionBarModeHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void setActionBarTitle(@NonNull String title) {
		// setDisplayOptions(int) replaces every display option, so the built-in title and home
		// icon are hidden and only the handler's custom view shows; a toolbar must already be set
		// as the support action bar.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBarModeHandler.showTitle(title, this);
	}

	@Override
	public void setActionBarTitleResource(@StringRes int titleId) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBarModeHandler.showTitle(getString(titleId), this);
	}

	public void setActionBarWithLayoutRes(int layoutResource) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBarModeHandler.showLayout(this, layoutResource);
	}

	public void trackScreen(String screen) {
		AnalyticsProvider.getInstance().trackScreen(screen);
	}

	public void setActionBarWithCustomView(View view) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBarModeHandler.showCustomView(view, this, 3);
	}

	public void setActionBarWithCustomViewMatchParent(View view) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBarModeHandler.showCustomViewMatchParent(view, this);
	}

	@CallSuper @Override
	public void setSupportActionBar(@Nullable Toolbar toolbar) {
		if (null != toolbar) {
			// A title that is neither empty nor the app name throws, so callers must use
			// setActionBarTitle(); a title equal to the app name is cleared instead.
			if (!TextUtils.isEmpty(toolbar.getTitle())
					&& !toolbar.getTitle().equals(getString(R.string.app_name))) {
				throw new IllegalStateException("Use setActionBarTitle() instead");
			} else {
				toolbar.setTitle("");
			}
		}
		// A null toolbar is passed on as well, and the superclass then does nothing with it.
		super.setSupportActionBar(toolbar);
	}
}
