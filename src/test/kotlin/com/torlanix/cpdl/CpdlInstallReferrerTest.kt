/*
 * Checks that a first start with a Play Store install referrer gets its deferred deep link from
 * the server's click records. The test registers a fake Play Store package and referrer service
 * that answers with a fixed referrer. It then stores a click record matching this device and
 * config, whose cpdl field holds the link in Base64. A listener collects every saved step message,
 * and the test waits until the last one reports the decoded link.
 */
package com.torlanix.cpdl

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.shared.preferences.TorlaNixSharedPrefs
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.server
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CpdlInstallReferrerTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The Play Store's referrer service (the library's own binder), answering with the given referrer. */
    private fun playStoreReferrer(referrer: String) {
        // The package and service class that the install-referrer client binds to.
        val play = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val pm = shadowOf(app.packageManager)
        // installPackage makes the Play Store package known to the package manager before its
        // service is added.
        @Suppress("DEPRECATION")
        pm.installPackage(PackageInfo().apply {
            packageName = play.packageName; versionCode = 80837300
            applicationInfo = android.content.pm.ApplicationInfo().also { it.packageName = play.packageName }
        })
        pm.addServiceIfNotPresent(play)
        // With this filter on the service, resolving the bind action returns the fake Play Store
        // service.
        pm.addIntentFilterForService(play, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        // The stub answers every request with a Bundle that holds only the given referrer, under
        // "install_referrer".
        val binder = object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
        }
        // Binding with this exact Intent, action plus component, hands back the stub binder
        // instead of starting a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(play), play, binder)
    }

    /** An enterprise install with an empty clipboard gets its deep link from the deferrer API on the first start. */
    @Test
    fun enterpriseInstallDecodesTheDeferredLink() {
        server
        val link = "https://${NyConfigV2.getWebHost()}/SalePage/Index/7"
        // The link is encoded URL-safe, on a single line and without '=' padding.
        val cpdl = Base64.encodeToString(link.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // Pixel and size are taken from the app's own CpdlManager, so the stored click record
        // matches the values this device reports.
        val device = CpdlManager(app)
        // The record's brand, sub-brand, environment and OS fields are all taken from the running
        // config and build, so this click matches the device.
        server.store.add("cpdlClicks", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("brandId", NyConfigV2.getBrandId().toString())
                addProperty("subBrandId", NyConfigV2.getSubBrandId().toString())
                addProperty("env", if (NyConfigV2.isQaEnvironment()) "qa" else "prod")
                addProperty("osVersion", "Android_${Build.VERSION.RELEASE}")
                addProperty("pixel", device.getPixel())
                addProperty("size", device.getSize())
                addProperty("cpdl", cpdl)
            })
        })
        // Both utm_source and utm_medium are "(not set)" in this referrer.
        playStoreReferrer("utm_source=(not set)&utm_medium=(not set)")
        val messages = mutableListOf<String>()
        val prefs = TorlaNixSharedPrefs(app)
        // Every step log saved: the decoder's result comes after the decode, as the run's last save.
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
            if (key == "com.torlanix.cpdl.referrer.message") messages += p.getString(key, "")!!
        }
        // The listener is registered before launchMain, so no message saved during the first start
        // is missed.
        prefs.registerOnSharedPreferenceChangeListener(listener)
        launchMain()
        // Waits until the last saved message contains the success text followed by the link, not
        // just any message.
        assertTrue(idleUntil { messages.lastOrNull()?.contains("CPDL 處理成功:\n $link") == true })
        // Once the run ends, the preferences record that the deferred-link check has been done.
        assertTrue(prefs.isCpdlChecked)
    }
}
