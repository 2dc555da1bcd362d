package com.torlanix.designcloud

import com.quasatra.app.morpheus.JsonPathMapper
import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.core.datastore.DataStore
import com.quasatra.app.morpheus.jmespath.parser.ChainedJmesPathParser
import com.quasatra.app.morpheus.jmespath.parser.ZiplineJmesPathParser
import com.torlanix.base.helper.FavoriteHelper
import com.torlanix.core.design.cloud.QuasaTraAppProvider
import com.torlanix.clickComposeText
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.closeMain
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.withDesignCloud
import android.os.Looper
import com.google.gson.JsonParser
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DesignCloudTest {
    @After
    fun close() = closeMain()

    /** The Compose node under [main] that shows [text]; its place is not clipped to the window. */
    private fun node(main: android.app.Activity, text: String): SemanticsNode {
        fun roots(v: View): List<ViewRootForTest> = listOfNotNull(v as? ViewRootForTest) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        return roots(main.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }
    }

    private fun top(main: android.app.Activity, text: String) = node(main, text).positionInRoot.y

    private fun height(main: android.app.Activity, text: String) = node(main, text).size.height

    /**
     * The native design-cloud home fetches its page from the server and shows its texts, mapped by JMESPath (texts, scroll box,
     * carousel, tabs, flow), an area's components one below the other; its buttons reach the app's actions, registered
     * while the main screen lives.
     */
    @Test
    fun homeShowsThePageTexts() = withDesignCloud {
        val main = launchMain()
        val expected = listOf("Welcome to our store", "Torlanix Design Store", "Spring sale starts Monday", "Two new stores in Taichung",
            "Free delivery over NT$1,000", "Open daily 10:00 to 22:00", "Gift cards", "Herb shelf")
        // The scroll box shows its items once it has checked them visible (after a short debounce).
        assertTrue(idleUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); screenTexts(main).containsAll(expected) })
        // Area "main" holds the welcome and the shelf: the shelf stands below the welcome's rows.
        assertTrue(top(main, "Herb shelf") >= top(main, "Add to favourites") + height(main, "Add to favourites"))
        // Add to cart puts the page's SKU into the stand-in's cart; Add to favourites keeps the sale page on the device.
        try {
            clickComposeText(main.window.decorView, "Add to cart")
            assertTrue(idleUntil { server.store.getAsJsonObject("carts")?.getAsJsonArray("guest")?.firstOrNull()?.asJsonObject?.get("qty")?.asInt == 2 })
            clickComposeText(main.window.decorView, "Add to favourites")
            assertTrue(idleUntil { FavoriteHelper(main).isFavorite(2001) })
        } finally {
            server.store.remove("carts")
        }
        closeMain()
        assertTrue(QuasaTraAppProvider.getInstance().dcApp.platformEventCenter.registeredActions.none { it.name == "addToCart" })
    }

    /**
     * A reload drops the home's body in the engine's scaffold and builds it again, so the page's new data shows. A favourite
     * payload the action can't read (an id as a number, or no insertFav key) is dropped and the page goes on: a good
     * element still answers.
     */
    @Test
    fun reloadBuildsTheHomeAgain() = withDesignCloud {
        val main = launchMain()
        assertTrue(idleUntil(30_000) { screenTexts(main).contains("Torlanix Design Store") })
        val home = server.store.getAsJsonObject("designCloudPages").getAsJsonObject("/v2/dc/home")
        val shop = home.getAsJsonObject("data").getAsJsonObject("shop")
        val favourite = home.getAsJsonObject("components").getAsJsonObject("welcome").getAsJsonObject("data").getAsJsonObject("addToFavourites")
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        val cart = server.store.getAsJsonObject("carts")?.remove("guest")
        try {
            for ((name, payload) in listOf("Torlanix Outlet" to """{"insertFav": 4203}""", "Torlanix Corner" to """{"salePageId": "4602"}""")) {
                shop.addProperty("name", name)
                favourite.add("actionPayload", JsonParser.parseString(payload))
                QuasaTraAppProvider.getInstance().dcApp.appGlobal.reloadCurrentPage()
                assertTrue(idleUntil(30_000) { screenTexts(main).contains(name) })
                // On a device an exception the tap leaves uncaught ends the app; here it reaches the threads' default handler.
                var crash: Throwable? = null
                Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
                clickComposeText(main.window.decorView, "Add to favourites")
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                assertNull(payload, crash)
            }
            assertFalse(FavoriteHelper(main).isFavorite(4203) || FavoriteHelper(main).isFavorite(4602))
            clickComposeText(main.window.decorView, "Add to cart")
            assertTrue(idleUntil { server.store.getAsJsonObject("carts")?.getAsJsonArray("guest")?.firstOrNull()?.asJsonObject?.get("qty")?.asInt == 2 })
        } finally {
            server.store.getAsJsonObject("carts")?.run { remove("guest"); cart?.let { add("guest", it) } }
            Thread.setDefaultUncaughtExceptionHandler(handler)
            shop.addProperty("name", "Torlanix Design Store")
            favourite.add("actionPayload", JsonParser.parseString("""{"insertFav": "2001"}"""))
        }
    }

    /** A page the server can't give shows why, with Retry; once the server has it, Retry draws it. */
    @Test
    fun failedPageOffersRetry() = withDesignCloud {
        val pages = server.store.getAsJsonObject("designCloudPages")
        val home = pages.remove("/v2/dc/home")
        try {
            val main = launchMain()
            assertTrue(idleUntil(30_000) { "Retry" in screenTexts(main) })
            pages.add("/v2/dc/home", home)
            clickComposeText(main.window.decorView, "Retry")
            assertTrue(idleUntil(30_000) { "Welcome to our store" in screenTexts(main) })
        } finally {
            pages.add("/v2/dc/home", home)
        }
    }

    /** With the open way WEBVIEW the home is the design-cloud page in a web view, on the design-cloud domain. */
    @Test
    fun homeOpensInAWebView() = withDesignCloud {
        val main = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonObject("config").getAsJsonObject("main")
        main.addProperty("androidQuasaTraOpenWay", "WEBVIEW")
        try {
            val activity = launchMain()
            fun webView(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
            assertTrue(idleUntil { webView(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl }?.endsWith("/v2/dc/home") == true })
        } finally {
            main.remove("androidQuasaTraOpenWay")
        }
    }

    /** JMESPath rules run in QuickJS with the shipped jmespath script: projections, filters and functions. */
    @Test
    fun jmesPathMapsThroughQuickJs() = runBlocking {
        val mapper = JsonPathMapper(ChainedJmesPathParser(listOf(ZiplineJmesPathParser(File("src/main/assets/quasatra/jmespath.js").readText()))))
        val data = Json.parseToJsonElement("""{"items": [{"name": "a", "price": 5}, {"name": "b", "price": 20}]}""")
        assertEquals(Json.parseToJsonElement("""["b"]"""), mapper.queriesToJsonElement(data, "items[?price > `10`].name"))
        assertEquals(JsonPrimitive(2), mapper.queriesToJsonElement(data, "length(items)"))
    }

    /** A data store path subscriber sees writes to the path, below it and above it, not to its siblings. */
    @Test
    fun dataStoreSubscriberSeesWritesBelowItsPath() {
        val store = DataStore(appScope)
        val shop = store.subscribeV2("shop")
        store.setData("shop.name", "Store A")
        store.setData("other", 1)
        assertEquals(Json.parseToJsonElement("""{"name": "Store A"}"""), shop.value)
        store.pushArrayData("shop.tags", "new")
        assertEquals(Json.parseToJsonElement("""{"name": "Store A", "tags": ["new"]}"""), shop.value)
        store.setData("shop.tags.1", "more") // one past the end: the array grows
        assertEquals(Json.parseToJsonElement("""{"name": "Store A", "tags": ["new", "more"]}"""), shop.value)
        val name = store.subscribeV2("shop.name") // a write above the path reaches it too
        store.setData("shop", mapOf("name" to "Store B"))
        assertEquals(JsonPrimitive("Store B"), name.value)
    }
}
