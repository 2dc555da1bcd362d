package com.torlanix.web.nywebview.salepagebundle

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.core.global.config.NyConfigV2

/** The bundle web page of a sale page (SalePageBundleWebArgs extras), e.g. to add a bundle to the promotion basket. */
class SalePageBundleWebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(
            "${NyConfigV2.getApiServer()}/SalePage/Bundle/${extras?.getString("salePageId").orEmpty()}" +
                "?action=${extras?.getString("action").orEmpty()}&shopId=${NyConfigV2.getShopId()}"
        )
    }
}
