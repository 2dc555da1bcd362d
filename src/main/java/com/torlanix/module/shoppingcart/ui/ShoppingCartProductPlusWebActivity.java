/*
 * Renders an HTML string taken from the intent extras in a zoomable web view, under a CMS-coloured
 * toolbar and above the bottom navigation. onCreate runs setupToolbar, then setupWebView, then
 * wires bottom navigation to the wallet store's launcher. The webView field is the shared state:
 * the zoom buttons, onResume, onPause and onDestroy all act on it, and setupWebView assigns it
 * during onCreate, before any of those run. onDestroy tears the view down and clears the field.
 */
package com.torlanix.module.shoppingcart.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.torlanix.NyBottomNavigationViewUtils;
import com.torlanix.ViewUtil;
import com.torlanix.activity.RetrofitActivity;
import com.torlanix.base.utils.navigator.argument.provider.ShoppingCartWebArgumentProvider;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.product.productplus.TorlanixWebActivity;
import com.torlanix.product.productplus.ProductPlusWebView;
import com.torlanix.theme.AppCompatTintUtil;
import com.torlanix.utils.HtmlFontInjector;
import com.torlanix.wallet.WalletLauncherActivityStore;
import com.torlanix.wallet.WalletLauncherStore;

public class ShoppingCartProductPlusWebActivity extends RetrofitActivity {

    /**
     * Receives the scale layout in setupWebView and is then attached to the web view, so the
     * handler and the zoom layout are linked through this object.
     */
    public TorlanixWebActivity.MyHandler mHandler = new TorlanixWebActivity.MyHandler();
    public ProductPlusWebView webView;
    /**
     * Built once with this activity at construction; onCreate passes only its launcher to the
     * bottom navigation setup.
     */
    public final WalletLauncherStore walletLauncherStore = new WalletLauncherActivityStore(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.torlanix.R.layout.product_plus_web_activity);

        this.setupToolbar();
        this.setupWebView();
        NyBottomNavigationViewUtils navUtils = NyBottomNavigationViewUtils.INSTANCE;
        navUtils.setupBottomNavigation(this, walletLauncherStore.getLauncher());
        navUtils.setBottomNavigationEnabled(this, true);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(com.torlanix.R.id.activity_main_toolbar);

        // When the layout has no view with this id, the action bar, title, colours and
        // back-navigation listener are all left unset.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setActionBarTitle(getString(com.torlanix.R.string.product_plus_web_actionbar_title));
            final int liColor = CmsColor.getInstance().getToolbarBackgroundColor();
            final int titleColor = CmsColor.getInstance().getActionBarTextColor();
            toolbar.setBackgroundColor(liColor);
            toolbar.setTitleTextColor(titleColor);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    getOnBackPressedDispatcher().onBackPressed();
                }
            });
        }
    }

    public final void setupWebView() {
        Bundle args = getIntent().getExtras();
        ShoppingCartWebArgumentProvider shoppingCartWebArgumentProvider = new ShoppingCartWebArgumentProvider(args);
        // The extra holds HTML markup, not a URL. It is loaded directly below after a font is
        // injected into it.
        String data = shoppingCartWebArgumentProvider.getContent();
        final LinearLayout scale = findViewById(com.torlanix.R.id.id_linear_scale);
        mHandler.setContentLayout(scale);

        ImageButton btnZoomIn = findViewById(com.torlanix.R.id.id_imgbtn_scale_zoomin);
        AppCompatTintUtil.tintBackground(
                btnZoomIn,
                com.torlanix.R.id.bg_btn_salepage_zoomin,
                com.torlanix.module.base.R.color.cms_color_black_20);
        // The listener reads webView when the button is clicked. By then setupWebView has already
        // assigned the field a few lines further down.
        btnZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.zoomIn();
            }
        });
        ImageButton btnZoomOut = findViewById(com.torlanix.R.id.id_imgbtn_scale_zoomout);
        AppCompatTintUtil.tintBackground(
                btnZoomOut,
                com.torlanix.R.id.bg_btn_salepage_zoomout,
                com.torlanix.module.base.R.color.cms_color_black_20);
        btnZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.zoomOut();
            }
        });
        // Zoom is enabled with built-in controls, but their on-screen buttons are hidden, so
        // zooming is by gesture or the two image buttons above.
        webView = findViewById(com.torlanix.R.id.id_web_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Returning true for every URL stops the web view from loading any link in the content, so
        // the page stays on the injected HTML.
        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        webView.getSettings().setUseWideViewPort(true);
        data = HtmlFontInjector.injectFont(this, data);
        // With a null base URL and null history URL, the markup is shown as UTF-8 text/html with
        // no origin to resolve relative links against.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        webView.setMyHandler(mHandler);

        ViewUtil.configureWebView(webView);
    }

    @Override public void onResume() {
        super.onResume();
        // The web view is resumed and paused together with the activity, so page activity follows
        // the activity's foreground state.
        webView.onResume();
    }

    @Override public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override public void onStart() {
        super.onStart();
        this.trackScreen(this.getString(com.torlanix.R.string.product_plus_ga_screen_html));
    }

    @Override public void onDestroy() {
        // Zoom controls are turned off and child views removed before destroy. The field is then
        // nulled so the activity no longer holds the destroyed view; the null check skips teardown
        // if it is already cleared.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
