package com.torlanix.memberzone

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.torlanix.MainActivity
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.logIn
import com.torlanix.memberzone.accountbinding.AccountBindingActivity
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.web.WebViewContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MemberZoneTest {
    private val member get() = server.store.getAsJsonObject("members").getAsJsonObject("1001")
    private val bindings get() = member.getAsJsonObject("accountBindings")

    @Before
    fun setUp() {
        member.add("accountBindings", com.google.gson.JsonParser.parseString("""{"HamiPoint": {"account": "0912345678", "name": "Hami Point 0912***678"}}"""))
        logIn()
    }

    /** The member tab of the main screen, as a logged-in member opens it. */
    private fun memberTab(): MainActivity {
        val main = launchMain()
        (main.findViewById<View>(R.id.bottom_navigation_view_item_container) as ViewGroup).getChildAt(2).performClick()
        assertTrue(idleUntil { main.findViewById<View>(R.id.member_zone_account_binding_link) != null })
        return main
    }

    /** Taps the member-tab link [id] and starts the screen of the Intent it builds. */
    private fun <T : Activity> openFromTab(id: Int, screen: Class<T>): T {
        val main = memberTab()
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(id).performClick()
        return Robolectric.buildActivity(screen, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun openAccountBinding() = openFromTab(R.id.member_zone_account_binding_link, AccountBindingActivity::class.java)

    /** idleUntil that also lets the main clock run on (the status load waits 100 ms before it asks). */
    private fun waitFor(condition: () -> Boolean) = idleUntil {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        condition()
    }

    private fun composeRoots(root: View): List<ViewRootForTest> = (root as? ViewRootForTest)?.let { listOf(it) }
        ?: (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { composeRoots(g.getChildAt(it)) } }.orEmpty()

    /** Taps the Compose text [text] (the last such one when [last]) on the screen or in the open dialog. */
    private fun click(activity: Activity, text: String, last: Boolean = false) {
        val roots = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView } + activity.window.decorView
        val nodes = roots.flatMap { composeRoots(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .filter { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }
        val node = if (last) nodes.last() else nodes.first()
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Taps LINE's "Bind" and answers the LINE sign-in it opens with [code]; returns the sign-in's Intent. */
    private fun bindLine(page: Activity, code: String): Intent {
        assertTrue(waitFor { "LINE" in screenTexts(page) })
        while (shadowOf(page).nextStartedActivityForResult != null) Unit
        click(page, "Bind")
        var signIn: Intent? = null
        assertTrue(idleUntil { shadowOf(page).nextStartedActivityForResult?.also { signIn = it.intent } != null })
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, Intent().setData(Uri.parse("${NyConfigV2.getAppScheme()}://linebinding?code=$code")))
        return signIn!!
    }

    /** The server's binding state: LINE and Facebook unbound, Hami Point bound to the member's phone. */
    @Test
    fun accountBindingShowsTheStatus() {
        val page = openAccountBinding()
        assertTrue(waitFor { "Hami Point 0912***678" in screenTexts(page) })
        val texts = screenTexts(page)
        assertTrue(texts.toString(), texts.containsAll(listOf("LINE", "Facebook", "Unbind")))
        assertEquals(2, texts.count { it == "Bind" })
    }

    /** LINE sign-in opens with the shop's channel; its code binds LINE on the server and the row turns to bound. */
    @Test
    fun bindingLineWithTheSignInCode() {
        val page = openAccountBinding()
        val signIn = bindLine(page, "u77")
        assertTrue(signIn.dataString!!.startsWith("https://access.line.me/oauth2/v2.1/authorize?"))
        assertEquals("1650001234", signIn.data!!.getQueryParameter("client_id"))
        assertTrue(waitFor { "LINE u77" in screenTexts(page) && "Bound" in screenTexts(page) })
        assertEquals("u77", bindings.getAsJsonObject("Line").get("account").asString)
    }

    /** Unbinding Hami Point, once confirmed, removes it on the server and offers binding again. */
    @Test
    fun unbindingHamiPoint() {
        val page = openAccountBinding()
        assertTrue(waitFor { "Unbind" in screenTexts(page) })
        click(page, "Unbind")
        assertTrue(waitFor { "Unbind this account?" in screenTexts(page) })
        click(page, "OK")
        assertTrue(waitFor { "Unbind" !in screenTexts(page) && screenTexts(page).count { it == "Bind" } == 3 })
        assertFalse(bindings.has("HamiPoint"))
    }

    /** Rule: a LINE account another member has bound is refused, and the member is told so. */
    @Test
    fun lineAccountOfAnotherMemberIsRefused() {
        server.store.getAsJsonObject("members").add("1002", com.google.gson.JsonParser.parseString(
            """{"memberId": "1002", "accountBindings": {"Line": {"account": "u77", "name": "LINE u77"}}}"""))
        try {
            val page = openAccountBinding()
            bindLine(page, "u77")
            assertTrue(waitFor { "The account could not be bound." in screenTexts(page) })
            assertFalse(bindings.has("Line"))
        } finally {
            server.store.getAsJsonObject("members").remove("1002")
        }
    }

    /** While LINE is not bound, the member zone shows the shop's own LINE hint block. */
    @Test
    fun customLineBindingHintBlock() {
        val main = memberTab()
        assertTrue(waitFor { screenTexts(main).containsAll(listOf("Join us on LINE", "Bind LINE and get 50 points", "Bind now")) })
    }

    /** Rule: without the shop's block the default hint shows the reward; closed, it stays closed. */
    @Test
    fun defaultLineHintCanBeClosed() {
        val layout = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("memberZoneLayout")
        val blocks = layout.remove("blocks")
        try {
            val main = memberTab()
            assertTrue(waitFor { screenTexts(main).any { it.startsWith("Bind your LINE account and get 50 points.") } })
            click(main, "✕")
            assertTrue(waitFor { screenTexts(main).none { it.startsWith("Bind your LINE account") } })
            assertTrue(MemberHelper(main).isLineBindingHintClosed())
        } finally {
            layout.add("blocks", blocks)
        }
    }

    /** The member zone's cache keeps the CRM tier as JSON; the member tab shows the cached card level. */
    @Test
    fun memberZoneCacheFeedsTheTab() {
        com.torlanix.memberzone.v2.MemberZoneDataSaver().saveCrmMemberTierData(
            com.torlanix.data.model.memberzone.CrmMemberTierData(com.torlanix.data.model.memberzone.CrmMemberTier(3)))
        assertTrue(screenTexts(memberTab()).any { "Member card level: 3" in it })
    }

    /** The purchase-total link opens the shop's purchase-total page in the web container. */
    @Test
    fun purchaseTotalWebPage() {
        val page = openFromTab(R.id.member_zone_purchase_total_link, WebViewContentActivity::class.java)
        var url: String? = null
        assertTrue(idleUntil { shadowOf(page.findViewById<WebView>(R.id.webview_wv)).lastLoadedUrl?.also { url = it } != null })
        assertTrue(url, url!!.startsWith("https://${NyConfigV2.getWebHost()}/V2/VipMember/PurchaseTotal/?shopId=1"))
    }

    /** The settings row titled [title], scrolled into view. */
    private fun settingRow(page: Activity, title: String): View {
        val list = page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.setting_list)
        val pos = (list.adapter as com.torlanix.settings.SettingAdapter).items.indexOfFirst { (it as com.torlanix.settings.models.SettingItem).title == title }
        list.scrollToPosition(pos)
        var row: View? = null
        assertTrue(title, idleUntil { list.layoutManager!!.findViewByPosition(pos)?.also { row = it } != null })
        return row!!
    }

    private fun openSettings() = openFromTab(R.id.member_zone_settings_link, com.torlanix.settings.SettingsActivity::class.java).also { page ->
        assertTrue(idleUntil { "Push notifications" in screenTexts(page) && "Settings" in screenTexts(page) })
    }

    /**
     * Settings, reached from the member tab, shows its rows (the member's unverified email, the referring
     * employee); the push switch turns the device's push profile on the server.
     */
    @Test
    fun settingsRowsAndPushSwitch() {
        com.torlanix.settings.NySetting(androidx.test.core.app.ApplicationProvider.getApplicationContext()).apply { saveEmployeeId("E7"); saveEmployeeName("Ben") }
        val page = openSettings()
        assertEquals(NyConfigV2.versionName, settingRow(page, "Version").findViewById<android.widget.TextView>(R.id.setting_item_summary).text)
        assertEquals("Ben (E7)", settingRow(page, "Referred by").findViewById<android.widget.TextView>(R.id.setting_item_summary).text)
        settingRow(page, "Email notifications").performClick()
        assertEquals("Verify your email address first.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        fun push() = settingRow(page, "Push notifications").findViewById<android.widget.CompoundButton>(R.id.setting_item_check).isChecked
        val before = push()
        settingRow(page, "Push notifications").performClick()
        assertTrue(idleUntil { push() != before })
        val profile = server.store.getAsJsonObject("notifyProfiles").getAsJsonArray(com.torlanix.core.global.config.id.IdManager.getDeviceId())
        assertTrue(profile.all { it.asJsonObject["switchValue"].asBoolean != before })
    }

    /**
     * Logging out from settings, once confirmed, ends the member's session (on the server too) and forgets the phone
     * logged in with and the member's VIP data (which the cart hands to the Facebook user-data tracker).
     */
    @Test
    fun logoutFromSettings() {
        val page = openSettings()
        com.torlanix.module.login.manager.LoginMainManager.getInstance().run { setPhoneNumber("0912345678"); setCountryCode("886") }
        MemberHelper(page).setVipMemberData(com.torlanix.data.model.memberzone.VipMemberDataRoot(Data = com.torlanix.data.model.memberzone.VipMemberData(Email = "amy@example.com", CellPhone = "0912345678")))
        settingRow(page, "Log out").performClick()
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { !com.torlanix.core.login.LoginStatusHelper.isLoggedIn() })
        val phone = com.torlanix.core.shared.preferences.encryptedprefs.NyEncryptedSharedPreferencesManager.getEncryptedSharedPreferences(
            page, com.torlanix.core.shared.preferences.encryptedprefs.NyEncryptedSharedPreferencesName.LoginPhone)
        assertEquals(listOf(null, null), listOf(phone.getString("torlaNixCellPhone", null), phone.getString("com.torlanix.country.code", null)))
        assertEquals(listOf("", ""), MemberHelper(page).run { listOf(getEmail(), getPhone()) })
        assertTrue(idleUntil { !server.store.getAsJsonObject("sessions").has("session-1001") })
        assertTrue(page.isFinishing)
    }

    /**
     * Hami Point's "Bind", its policy agreed, opens the shop's binding page; the member's own number
     * binds it there, the page's success event closes it with RESULT_OK and the row shows the account bound.
     */
    @Test
    fun hamiPointBindingPage() {
        bindings.remove("HamiPoint")
        val binding = openAccountBinding()
        assertTrue(waitFor { screenTexts(binding).count { it == "Bind" } == 3 })
        while (shadowOf(binding).nextStartedActivityForResult != null) Unit
        click(binding, "Bind", last = true)
        assertTrue(waitFor { "Agree" in screenTexts(binding) })
        click(binding, "Agree")
        var opened: Intent? = null
        assertTrue(idleUntil { shadowOf(binding).nextStartedActivityForResult?.also { opened = it.intent } != null })
        val page = Robolectric.buildActivity(com.torlanix.memberzone.accountbinding.hami.HamiPointBindingWebActivity::class.java, opened).setup().get()
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var web: WebView? = null
        assertTrue(idleUntil { find(page.window.decorView)?.also { web = it } != null && shadowOf(web).lastLoadedUrl != null })
        assertEquals("https://${NyConfigV2.getWebHost()}/V2/VipMemberBinding/HamiPointIndex?shopId=1", shadowOf(web).lastLoadedUrl)
        // The member sends the page's form (with the session's cookie, as the web view does); the answer runs the success event.
        val form = (java.net.URL("http://${NyConfigV2.getWebHost()}/V2/VipMemberBinding/HamiPointIndex?shopId=1").openConnection() as java.net.HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Cookie", "AUTH=${com.torlanix.core.shared.preferences.TorlaNixCookieStore.getAuth()}")
            outputStream.use { it.write("cellPhone=0912345678".toByteArray()) }
        }
        val answer = form.inputStream.use { it.readBytes().decodeToString() }
        assertTrue(answer, "hamiPointBindingSuccess" in answer)
        val bridge = shadowOf(web).getJavascriptInterface("android") as com.torlanix.web.compactjsi.CommonJsInterface
        bridge.triggerApp("""{"eventType": "hamiPointBindingSuccess", "data": {}}""")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        shadowOf(binding).receiveResult(opened, Activity.RESULT_OK, null)
        assertTrue(waitFor { "Hami Point 0912***678" in screenTexts(binding) && "Unbind" in screenTexts(binding) })
    }

    /** Opens the wallet with the Intent the app's wallet launcher builds for [page]. */
    private fun openWallet(page: com.torlanix.wallet.WalletPageType): Activity {
        val intent = Intent().setClassName("com.torlanix", com.torlanix.wallet.WalletLauncher.WALLET_ACTIVITY)
            .putExtra(com.torlanix.wallet.WalletLauncher.EXTRA_LANDING_PAGE, page.landingPage)
        val wallet = Robolectric.buildActivity(Class.forName(com.torlanix.wallet.WalletLauncher.WALLET_ACTIVITY) as Class<Activity>, intent).setup().get()
        // The screenshot-alert permission is offered once while not granted; the member declines it here.
        if (wallet.checkSelfPermission(com.garravio.sdk.wallet.PermissionHelper.screenshotPermission()) == 0) return wallet
        var ask: android.app.AlertDialog? = null
        assertTrue(idleUntil { (ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as? android.app.AlertDialog)?.also { ask = it } != null })
        ask!!.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        return wallet
    }

    /**
     * An active wallet opens on the landing page asked for. On Android 13, with the permission to read images
     * granted (READ_MEDIA_IMAGES; the storage permission gives an app targeting 33 no images), a screenshot (a new
     * image in the media store) shows the alert over it.
     */
    @Test
    fun walletOpensItsLandingPage() {
        member.add("wallet", com.google.gson.JsonParser.parseString("""{"status": "Active"}"""))
        val sdk = android.os.Build.VERSION.SDK_INT
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION::class.java, "SDK_INT", 33)
        try {
            shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
            val wallet = openWallet(com.torlanix.wallet.WalletPageType.PayOffline)
            assertTrue(idleUntil { "Pay in store" in screenTexts(wallet) })
            wallet.contentResolver.notifyChange(Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), null)
            assertTrue(idleUntil { wallet.getString(R.string.wallet_screenshot_alert) in screenTexts(wallet) })
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    /** A wallet not yet activated shows the activation page, never the landing page. */
    @Test
    fun walletNeedsActivationFirst() {
        val wallet = openWallet(com.torlanix.wallet.WalletPageType.PayOffline)
        assertTrue(idleUntil { "Activate your wallet to use it." in screenTexts(wallet) })
        assertFalse("Pay in store" in screenTexts(wallet))
    }
}
