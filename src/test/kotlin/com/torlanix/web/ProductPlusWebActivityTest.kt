package com.torlanix.web

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.torlanix.R
import com.torlanix.product.productplus.ProductPlusWebActivity
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductPlusWebActivityTest {
    /** J29: the HTML in the Intent's extra is shown (with the app's font) under the fixed title. */
    @Test
    fun showsTheHtmlOfTheExtra() {
        server
        val intent = Intent(ApplicationProvider.getApplicationContext(), ProductPlusWebActivity::class.java)
            .putExtra("com.torlanix.product.productplus.webviewContent", "<p>Cotton shirt, 3 sizes</p>")
        val activity = Robolectric.buildActivity(ProductPlusWebActivity::class.java, intent).setup().get()

        val loaded = shadowOf(activity.findViewById<WebView>(R.id.id_web_content)).lastLoadDataWithBaseURL
        assertTrue(loaded.data.endsWith("<p>Cotton shirt, 3 sizes</p>"))
        assertTrue(loaded.data.contains("font-family"))
        assertTrue(screenTexts(activity).contains("Product details"))
    }
}
