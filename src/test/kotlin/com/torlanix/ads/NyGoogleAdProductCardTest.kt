/*
 * Checks the Google Ad Manager product card against the stub shop server. One test turns Ad
 * Manager on in the server's stored config and requests an ad that gets no fill; the other
 * resolves sale page ids through the repository.
 */
package com.torlanix.ads

import android.view.View
import com.torlanix.ads.google.NyGoogleAdManagerSdkManager
import com.torlanix.ads.google.data.NyGoogleAdItem
import com.torlanix.ads.google.productcard.NyGoogleAdProductCardContainer
import com.torlanix.ads.google.productcard.NyGoogleAdProductCardRepo
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.server
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NyGoogleAdProductCardTest {
    @Before
    fun startServer() {
        server
    }

    /** With Ad Manager on, an ad request that gets no fill leaves the product card hidden. */
    @Test
    fun noFillKeepsTheCardHidden() {
        val adConfig = server.store.getAsJsonObject("shops").getAsJsonObject("1")
            .getAsJsonObject("config").getAsJsonObject("googleadmanager")
        // Set before launchMain so the launch picks it up; the assertion after the launch checks
        // that it did.
        adConfig.addProperty("isEnabled", true)
        try {
            val main = launchMain()
            assertTrue(NyGoogleAdManagerSdkManager.isEnabled())
            val container = NyGoogleAdProductCardContainer(main)
            main.setContentView(container)
            container.setOwners(main, main)
            container.loadAd(NyGoogleAdItem("/1234/home_product", "11111111"))
            // A condition that never holds keeps the looper running for the whole 2 000 ms, giving
            // the ad request time to return without fill.
            idleUntil(2_000) { false }
            assertEquals(View.GONE, container.rootView.visibility)
        } finally {
            // The server store is shared across tests, so the flag goes back off even when an
            // assertion fails.
            adConfig.addProperty("isEnabled", false)
        }
    }

    /** The ad's sale page id becomes a product card through the shop's GraphQL sale-page query; an unknown id gives none. */
    @Test
    fun adSalePageIdTurnsIntoAProductCard() = runBlocking {
        val dataSource = DefaultProductCardDataSource()
        val repo = NyGoogleAdProductCardRepo(launchMain(), dataSource)
        // 2001 is a sale page the server knows; 9999 is not, and the repository then returns null.
        assertEquals("Linen Shirt", repo.fetchProductCardEntity(2001)?.title)
        assertNull(repo.fetchProductCardEntity(9999))
    }
}
