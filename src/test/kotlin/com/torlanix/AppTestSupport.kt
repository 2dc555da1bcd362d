package com.torlanix

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.torlanix.stubs.keystore.AndroidKeyStoreProvider
import com.torlanix.stubs.server.ShopServer
import org.robolectric.Shadows.shadowOf

/** The shop-server stand-in, started once for the whole test run, and the host's key store that Robolectric lacks. */
val server: ShopServer by lazy { AndroidKeyStoreProvider.install(); ShopServer.startOnce() }

/** Runs the main looper until the condition holds, while the HTTP calls finish on their threads. */
fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        // Frames (Compose, RecyclerView layouts) come only as the paused clock moves: move it a frame while waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
        Thread.sleep(20)
    }
    return false
}

/** Every text on the activity's screen (views and open dialogs). */
fun screenTexts(activity: Activity): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
        if (v is androidx.compose.ui.platform.ViewRootForTest) {
            // Lay out first, as Compose's own test rule does: semantics read before a pending layout keep lazy rows from composing.
            v.measureAndLayoutForTest()
            fun walkNode(n: androidx.compose.ui.semantics.SemanticsNode) {
                n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.forEach { out += it.text }
                n.children.forEach { walkNode(it) }
            }
            walkNode(v.semanticsOwner.unmergedRootSemanticsNode)
        }
        if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
    }
    walk(activity.window.decorView)
    org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { walk(it.window!!.decorView) }
    return out
}

/** Runs the block with the shop's design cloud switched on in the stand-in (home page /v2/dc/home). */
fun <T> withDesignCloud(block: () -> T): T {
    server.store.add("designCloud", com.google.gson.JsonParser.parseString(
        """{"homePageMeta": {"homePagePath": "/v2/dc/home", "existHomePage": true}, "hostList": ["design-api.example"]}"""))
    try {
        return block()
    } finally {
        server.store.remove("designCloud")
    }
}

/** The app's start as a user makes it: the launcher's welcome page, then the main screen it hands on to. */
fun launchMain(): MainActivity {
    server // the stand-in the launch talks to
    val welcome = org.robolectric.Robolectric.buildActivity(WelcomePageActivity::class.java).setup().get()
    var next: android.content.Intent? = null
    check(idleUntil { shadowOf(welcome).nextStartedActivity?.also { next = it } != null }) { "no hand-on" }
    return org.robolectric.Robolectric.buildActivity(MainActivity::class.java, next).also { mainController = it }.setup().get()
}

/** The main screen launchMain started last (a test may close it). */
var mainController: org.robolectric.android.controller.ActivityController<MainActivity>? = null

/**
 * Closes the main screen and the dialogs still open (their compositions end), then runs what Compose's main
 * dispatcher (AndroidUiDispatcher, one per process) has posted to the main looper. Robolectric drops the
 * looper's messages between tests; a dispatch still posted then is lost, the dispatcher stays marked as
 * scheduled, and no Compose effect or recomposition runs in later tests of the class.
 */
fun closeMain() {
    mainController?.pause()?.stop()?.destroy()
    mainController = null
    org.robolectric.shadows.ShadowDialog.getShownDialogs().forEach { it.dismiss() }
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
}

/** Logs member 1001 of the seed in: a session on the server and its AUTH cookie in the app. */
fun logIn(token: String = "session-1001") {
    server.store.getAsJsonObject("sessions").addProperty(token, "1001")
    com.torlanix.core.shared.preferences.TorlaNixCookieStore.save("AUTH", token)
}

/** Clicks the Compose node under root that shows text (a button with that label, say). */
fun clickComposeText(root: View, text: String) {
    fun find(v: View): androidx.compose.ui.platform.ViewRootForTest? = v as? androidx.compose.ui.platform.ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    org.junit.Assert.assertTrue(idleUntil { find(root) != null })
    val node = find(root)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        .first { it.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.any { t -> t.text == text } == true &&
            androidx.compose.ui.semantics.SemanticsActions.OnClick in it.config }
    node.config[androidx.compose.ui.semantics.SemanticsActions.OnClick].action!!.invoke()
}
