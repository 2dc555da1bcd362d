/*
 * Base activity that shows HTML passed in the launching intent inside a zoomable
 * ProductPlusWebView, under a CMS-coloured toolbar and above a bottom navigation. onCreate
 * inflates the layout, then runs setupToolbar and setupWebView. setupToolbar calls the subclass's
 * setupTitle. setupWebView wires the zoom buttons, web settings and URL routing through
 * WebFlowHelper, and passes the web view a MyHandler that fades the scale layout in and out on
 * messages 1 and 0. onResume swaps between a blur image and the web view depending on
 * CensorHelper, and onDestroy tears the web view down.
 */
package com.torlanix.product.productplus;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.torlanix.NyBottomNavigationViewUtils;
import com.torlanix.R;
import com.torlanix.ViewUtil;
import com.torlanix.activity.RetrofitActivity;
import com.torlanix.base.helper.CensorHelper;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.theme.AppCompatTintUtil;
import com.torlanix.utils.HtmlFontInjector;
import com.torlanix.utils.Utils;
import com.torlanix.wallet.WalletLauncherActivityStore;
import com.torlanix.wallet.WalletLauncherStore;
import com.torlanix.web.OverrideUrlLoading;
import com.torlanix.web.WebViewUrlHelper;
import com.torlanix.web.webStrategy.WebFlowHelper;

public abstract class TorlanixWebActivity extends RetrofitActivity implements ProductPlusWebView.OnGestureListener {

    /**
     * Assigned in setupWebView and nulled in onDestroy; onPause and onResume use it directly, so
     * they depend on onCreate having assigned it.
     */
    public ProductPlusWebView webView;
    public ImageView blurImageView;
    public Toolbar toolbar;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the activity; message 1 runs fadeIn and message 0 runs fadeOut there.
     */
    public static class MyHandler extends Handler {

        public LinearLayout contentLayout;
        /**
         * One animator slot shared by both fades; each fade cancels the running one before
         * replacing it, so only one fade is active at a time.
         */
        public ObjectAnimator fadeAnilatior;

        public static LinearLayout getContentLayout(MyHandler myHandler) {
            return myHandler.contentLayout;
        }

        /**
         * Queues instead of animating directly; the fade runs later in handleMessage on the
         * handler's thread.
         */
        public void requestFadeIn() {
            sendEmptyMessage(1);
        }

        public void requestFadeOut() {
            sendEmptyMessage(0);
        }

        /**
         * Alpha is forced to 0 before the 300 ms animation to 1, so a layout caught mid-fade still
         * restarts from transparent.
         */
        public final void fadeIn() {
            if (null != fadeAnilatior) {
                fadeAnilatior.cancel();
            }
            contentLayout.setAlpha(0);
            Utils.log("---> webview fadeIn");
            fadeAnilatior = ObjectAnimator.ofFloat(contentLayout, "alpha", new float[]{0f, 1f});
            fadeAnilatior.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                // When a later fade cancels this one, the layout snaps to opaque and visible; a
                // following fadeIn then resets alpha to 0 itself.
                @Override
                public void onAnimationCancel(Animator animation) {
                    contentLayout.setAlpha(1);
                    contentLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeAnilatior.setDuration(300);
            fadeAnilatior.start();
        }

        public final void fadeOut() {
            if (null != fadeAnilatior) {
                fadeAnilatior.cancel();
            }

            fadeAnilatior = ObjectAnimator.ofFloat(contentLayout, "alpha", new float[]{1f, 0f});
            fadeAnilatior.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Makes sure the layout is VISIBLE so the fade can be seen; after the fade it
                    // stays VISIBLE at alpha 0, since onAnimationEnd does nothing.
                    contentLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    contentLayout.setAlpha(1);
                    contentLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Fading begins 3000 ms after the call and ends at about 3300 ms; a fadeIn in that
            // window cancels it, and the cancel listener restores alpha 1 first.
            fadeAnilatior.setStartDelay(3000);
            fadeAnilatior.setDuration(300);
            fadeAnilatior.start();
            Utils.log("---> webview fadeOut");
        }

        public void setContentLayout(LinearLayout layout) {
            this.contentLayout = layout;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other what value is ignored.
            switch (msg.what) {
                case 0:
                    fadeOut();
                    break;
                case 1:
                    fadeIn();
                    break;
            }
        }
    }

    /**
     * Its contentLayout stays null until setupWebView calls setContentLayout, and both fades
     * dereference it, so fade messages must not be handled before then.
     */
    public MyHandler handler = new MyHandler();
    public final WalletLauncherStore walletLauncherStore = new WalletLauncherActivityStore(this);

    /**
     * Called from setupToolbar right after setSupportActionBar, and only when the toolbar exists,
     * so an implementation can set the action bar title.
     */
    public abstract void setupTitle();

    private void setupToolbar() {
        toolbar = findView(R.id.activity_main_toolbar);
        // Layouts without this toolbar id skip action bar setup, the title and the CMS colours.
        if (null != toolbar) {
            setSupportActionBar(toolbar);

            setupTitle();

            int backgroundColor = CmsColor.getInstance().getToolbarBackgroundColor();
            int titleColor = CmsColor.getInstance().getToolbarTitleColor();

            toolbar.setBackgroundColor(backgroundColor);
            toolbar.setTitleTextColor(titleColor);
        }
    }

    private void setupWebView() {
        // getExtras() returns null for an intent without extras, which would throw here, so the
        // launching intent must carry this extra.
        String content = getIntent().getExtras().getString("com.torlanix.product.productplus.webviewContent");
        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.id_linear_scale);
        handler.setContentLayout(contentLayout);
        ImageButton zoomInButton = (ImageButton) findViewById(R.id.id_imgbtn_scale_zoomin);
        AppCompatTintUtil.tintBackground(zoomInButton, R.id.bg_btn_salepage_zoomin ,
                com.torlanix.module.base.R.color.cms_color_black_20);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.zoomIn();
            }
        });
        ImageButton zoomOutButton = (ImageButton) findViewById(R.id.id_imgbtn_scale_zoomout);
        AppCompatTintUtil.tintBackground(zoomOutButton, R.id.bg_btn_salepage_zoomout,
                com.torlanix.module.base.R.color.cms_color_black_20);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.zoomOut();
            }
        });

        blurImageView = (ImageView) findViewById(R.id.product_plus_web_activity_blur_iv);

        webView = (ProductPlusWebView) findViewById(R.id.id_web_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());

        // The value 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so HTTPS content may load HTTP
        // resources.
        webView.getSettings().setMixedContentMode(0);

        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebFlowHelper webFlowHelper = new WebFlowHelper();
                OverrideUrlLoading overrideUrlLoading;
                if (WebViewUrlHelper.isInternalUrl(url)) {
                    overrideUrlLoading = webFlowHelper.getInternalUrlLoading();
                } else {
                    overrideUrlLoading = webFlowHelper.getDefaultUrlLoading();
                }
                try {
                    overrideUrlLoading.handleUrl(TorlanixWebActivity.this, null, view, url);
                    return true;
                } catch (Exception e) {
                    Utils.log(e.getMessage());
                }
                return false;
            }
        });

        webView.getSettings().setUseWideViewPort(true);
        content = HtmlFontInjector.injectFont(this, content);
        // The HTML has already been passed through HtmlFontInjector; a null base URL means
        // relative links in it have no page URL to resolve against.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        // The same handler is shared with the web view, and this activity receives the scale
        // callbacks as its OnGestureListener.
        webView.setMyHandler(handler);
        webView.setOnGestureListener(this);
        ViewUtil.configureWebView(webView);
    }

    /**
     * showBlur and showWebView are exact opposites: one of the blur image and the web view is
     * visible, and the other is GONE.
     */
    private void showBlur() {
        blurImageView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showWebView() {
        blurImageView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because setupToolbar and setupWebView both look up
        // views in this layout.
        setContentView(R.layout.product_plus_web_activity);

        // The launcher comes from walletLauncherStore, which is built with this activity when the
        // field is initialised.
        NyBottomNavigationViewUtils.INSTANCE.setupBottomNavigation(this, walletLauncherStore.getLauncher());

        setupToolbar();
        setupWebView();
    }

    @Override
    public void onDestroy() {
        // Zoom controls are turned off, children removed and the view destroyed before
        // super.onDestroy; nulling the field makes a second pass skip this block.
        if (null != this.webView) {
            this.webView.getSettings().setBuiltInZoomControls(false);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        this.webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so a censorship change made while paused applies when the
        // activity returns.
        if (CensorHelper.getInstance().isCensored()) {
            this.showBlur();
        } else {
            this.showWebView();
        }

        this.webView.onResume();
    }

    /**
     * Returns the field as is, so the result is null before setupWebView and after onDestroy.
     */
    public static ProductPlusWebView getWebView(TorlanixWebActivity torlanixWebActivity) {
        return torlanixWebActivity.webView;
    }
}
