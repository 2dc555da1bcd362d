/*
 * Base activity that hosts one content fragment inside a toolbar and bottom-navigation layout and
 * lets that fragment handle back presses and finishing. onCreate builds the layout, adds the
 * fragment from createContentFragment to the back stack on a fresh start, and finishes the
 * activity once the back stack becomes empty. Back presses go to the fragment first and fall back
 * to default handling.
 */
package com.torlanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.torlanix.NyBottomNavigationViewUtils;
import com.torlanix.R;
import com.torlanix.base.backpressed.EnhancedBackPressedCallback;
import com.torlanix.base.helper.FinishHandler;
import com.torlanix.base.utils.BackPressedHandler;
import com.torlanix.base.utils.navigator.FragmentNavigator;
import com.torlanix.wallet.WalletLauncherActivityStore;
import com.torlanix.wallet.WalletLauncherStore;

import kotlin.Unit;

public abstract class NyBaseContentFragmentActivity extends NyBaseDrawerActivity {

    public Toolbar toolbar;

    public final WalletLauncherStore walletLauncherStore = new WalletLauncherActivityStore(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_holder);
        getOnBackPressedDispatcher().addCallback(
                this,
                new EnhancedBackPressedCallback(
                        true,
                        getOnBackPressedDispatcher(),
                        (EnhancedBackPressedCallback callback) -> handleBackPressed(callback)
                )
        );

        NyBottomNavigationViewUtils.INSTANCE.setupBottomNavigation(this, walletLauncherStore.getLauncher());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The content fragment sits on the back stack, so it can close its page by popping it
        // (CustomMapFragment does without Play services): once the stack is empty the page finishes.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
        });
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a fresh start; if createContentFragment returns null, the frame stays empty.
        if (savedInstanceState == null) {
            Fragment contentFragment = createContentFragment();
            if (contentFragment != null) {
                FragmentNavigator
                        .create()
                        .setFragment(contentFragment)
                        .setContainerId(R.id.content_frame)
                        .replace()
                        .addToBackStack()
                        .navigate(NyBaseContentFragmentActivity.this);
            }
        }
    }

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // A content fragment implementing FinishHandler runs its finish logic before the activity
        // closes, including when an empty back stack triggers finish().
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof FinishHandler) {
            ((FinishHandler) fragment).onFinish();
        }
        super.finish();
    }

    /**
     * Supplies the fragment shown in content_frame; it may return null.
     */
    public abstract Fragment createContentFragment();

    public final Unit handleBackPressed(EnhancedBackPressedCallback callback) {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof BackPressedHandler) {
            // Back is consumed only when the fragment's handler returns true; otherwise the
            // default back handling runs.
            if (((BackPressedHandler) fragment).handleBackPressed()) {
                return null;
            }
        }

        callback.performDefaultBackPressed();
        return null;
    }
}
