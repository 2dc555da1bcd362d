package com.torlanix.infomodule

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.closeMain
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailActivity
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.infoModuleRoutes
import com.torlanix.utils.ActivityNavUtils
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InfoModuleDetailTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server.infoModuleRoutes()
        NyRouter.init(app)
    }

    @After
    fun close() = closeMain()

    /** The article/album/video URL, as the app opens it, started as the screen it routes to. */
    private fun open(path: String): InfoModuleDetailActivity {
        val main = launchMain()
        ActivityNavUtils.navigateToUrl(main, "https://${NyConfigV2.getWebHost()}/ref/${NyConfigV2.getShopId()}/$path")
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(InfoModuleDetailActivity::class.java, intent).setup().get()
    }

    /** An article shows its text and the shop's sale pages it links to, with their prices. */
    @Test
    fun articleShowsContentAndLinkedProducts() {
        val page = open("article/501")
        assertTrue(idleUntil { screenTexts(page).any { it.startsWith("Caring for linen") } })
        val texts = screenTexts(page)
        assertTrue(texts.toString(), "Wash linen cool and dry it flat." in texts && "Related products (2)" in texts)
        assertTrue(texts.toString(), "Linen Shirt\nNT\$890" in texts && "Wool Scarf\nNT\$1,290" in texts)
    }

    /** An album shows which of its pictures is up; a video its clip (media are placeholders). */
    @Test
    fun albumAndVideoShowTheirMedia() {
        val album = open("album/502")
        assertTrue(idleUntil { screenTexts(album).contains("Picture 1 of 3") })
        val video = open("video/503")
        assertTrue(idleUntil { screenTexts(video).contains("Video: https://www.youtube.com/watch?v=mugs503") })
    }

    /** An ended article is refused by the server: its message shows and the page closes. */
    @Test
    fun endedArticleClosesWithServerMessage() {
        val page = open("article/504")
        assertTrue(idleUntil { page.isFinishing })
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("no longer available"))
    }
}
