package com.torlanix

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.torlanix.core.design.cloud.QuasaTraAppProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomePageActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<TorlaNixApp>()

    @Before
    fun startServer() {
        server
    }

    private fun launch(intent: Intent = Intent(app, WelcomePageActivity::class.java)) =
        Robolectric.buildActivity(WelcomePageActivity::class.java, intent).setup().get()

    private fun b64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    /** The launcher runs the start-up fetches against the shop server and hands on to the main screen. */
    @Test
    fun launchHandsOnToMainScreen() = withDesignCloud {
        val activity = launch()
        assertTrue(idleUntil { shadowOf(activity).nextStartedActivity?.let { started = it; true } ?: false })
        assertEquals("com.torlanix.MainActivity", started!!.component!!.className)
        assertTrue(started!!.getBooleanExtra("com.torlanix.welcomepageactivity.from.welcomepage", false))
        assertTrue(activity.isFinishing)
        // The design cloud had pre-init data, so it was set up before the hand-on.
        assertTrue(QuasaTraAppProvider.getInstance().getQuasaTraApp()!!.isInitialized)
    }

    /** A CPDL app link is decoded into the shop page it names, with its tracking appended. */
    @Test
    fun cpdlAppLinkBecomesTheDeepLink() {
        val target = "http://${com.torlanix.core.global.config.NyConfigV2.getWebHost()}/v2/official/1/salepage/123"
        val link = Uri.parse("https://applink.example/applink/${b64(target)}?n1t=${b64("{\"utm_source\":\"line\"}")}")
        val activity = launch(Intent(Intent.ACTION_VIEW, link, app, WelcomePageActivity::class.java))
        assertTrue(idleUntil { shadowOf(activity).nextStartedActivity?.let { started = it; true } ?: false })
        assertEquals("$target?utm_source=line", started!!.data.toString())
        // On a safe device the incoming link is tracked.
        assertTrue(crashlyticsLog().contains("uri: $link"))
    }

    private fun crashlyticsLog() = org.robolectric.shadows.ShadowLog.getLogsForTag("NyCrashlytics").map { it.msg }

    /**
     * A CPDL link to another host is dropped; the raw app link stays as it came. A start page the
     * intent carries opens no screen but the main one.
     */
    @Test
    fun cpdlLinkToAnotherHostIsDropped() {
        val link = Uri.parse("https://applink.example/applink/${b64("https://evil.example/pay")}")
        val wallet = com.torlanix.base.router.args.MainActivityArgs(com.torlanix.nineyirouter.NyRouter.buildByName("com.garravio.sdk.wallet.WalletActivity"))
        val activity = launch(Intent(Intent.ACTION_VIEW, link, app, WelcomePageActivity::class.java).putExtras(wallet.toBundle()))
        assertTrue(idleUntil { shadowOf(activity).nextStartedActivity?.let { started = it; true } ?: false })
        assertEquals("com.torlanix.MainActivity", started!!.component!!.className)
        assertEquals(link, started!!.data)
    }

    /** On a rooted device with USB debugging on, both dialogs show and nothing loads. */
    @Test
    fun unsafeDeviceBlocksTheLaunch() {
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        org.robolectric.shadows.ShadowBuild.setTags("test-keys")
        val link = Uri.parse("torlanix://salepage/1")
        val activity = launch(Intent(Intent.ACTION_VIEW, link, app, WelcomePageActivity::class.java))
        idleUntil(1_000) { false }
        assertTrue(screenTexts(activity).contains(app.getString(R.string.alert_usb_debugging_error_message)))
        assertTrue(screenTexts(activity).contains(app.getString(R.string.alert_root_error_message)))
        assertNull(shadowOf(activity).nextStartedActivity)
        // Nothing is tracked on an unsafe device.
        assertFalse(crashlyticsLog().any { it.contains("torlanix://salepage/1") })
    }

    /** Without network the offline view replaces the screen. */
    @Test
    fun noNetworkShowsOfflineView() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).clearAllNetworks()
        val activity = launch()
        assertTrue(idleUntil { activity.findViewById<android.view.View>(R.id.offline_view) != null })
        assertNull(shadowOf(activity).nextStartedActivity)
        // The member barcode still opens offline (no member logged in: it says how to get one).
        activity.findViewById<android.view.View>(R.id.offline_member_barcode)!!.performClick()
        assertTrue(idleUntil { screenTexts(activity).contains(app.getString(R.string.member_barcode_empty)) })
        // Back on line, "reconnect" runs the launch again and hands on.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        activity.findViewById<android.view.View>(R.id.offline_reconnect)!!.performClick()
        assertTrue(idleUntil { shadowOf(activity).nextStartedActivity != null })
    }

    /** A failing step that does not break the launch is shown as a hint, and the launch goes on. */
    @Test
    fun failedOptionalStepIsOnlyAHint() {
        val config = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("config")
        val aws = config.remove("aws")
        try {
            val activity = launch()
            assertTrue(idleUntil { shadowOf(activity).nextStartedActivity != null })
            assertEquals(app.getString(R.string.default_error_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        } finally {
            config.add("aws", aws)
        }
    }

    /** An off-line shop shows its message and the launch stops there. */
    @Test
    fun offlineShopStopsTheLaunch() {
        val notification = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("appNotification")
        notification.addProperty("Status", "maintenance")
        notification.addProperty("OfflineMessage", "Back at noon")
        try {
            val activity = launch()
            assertTrue(idleUntil { screenTexts(activity).contains("Back at noon") })
            assertNull(shadowOf(activity).nextStartedActivity)
        } finally {
            notification.addProperty("Status", "online")
        }
    }

    /** A breaking step (the main config) ends in the offline view, and no hand-on. */
    @Test
    fun failedMainConfigBreaksTheLaunch() {
        val config = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("config")
        val main = config.remove("main")
        try {
            val activity = launch()
            assertTrue(idleUntil { activity.findViewById<android.view.View>(R.id.offline_view) != null })
            assertNull(shadowOf(activity).nextStartedActivity)
        } finally {
            config.add("main", main)
        }
    }

    /**
     * For an app version under review, the shop's review mode blurs for guests and asks them to log in on the main
     * screen; once the review's end time is past, the launch finds the version no longer under review.
     */
    @Test
    fun reviewModeForcesLogin() {
        val shop = server.store.getAsJsonObject("shops").getAsJsonObject("1")
        val review = shop.getAsJsonArray("versionsUnderReview")
        review.add(com.torlanix.core.global.config.NyConfigV2.getAppVersionName())
        val mode = shop.getAsJsonObject("reviewMode")
        val end = mode["expireTime"]
        try {
            mode.addProperty("expireTime", java.time.OffsetDateTime.now().plusDays(1).toString())
            val main = launchMain()
            assertTrue(idleUntil { screenTexts(main).contains(app.getString(R.string.login_dialog_message)) })
            assertTrue(com.torlanix.base.helper.CensorHelper.getInstance().isNeedToBlur())
            mode.addProperty("expireTime", "2026-01-01T00:00:00+08:00")
            launchMain()
            assertFalse(com.torlanix.base.helper.CensorHelper.getInstance().isNeedToBlur())
        } finally {
            mode.add("expireTime", end)
            review.remove(review.size() - 1)
            kotlinx.coroutines.runBlocking { com.torlanix.base.helper.CensorHelper.getInstance().checkIsDemoBuild() }
        }
    }

    private var started: Intent? = null
}
