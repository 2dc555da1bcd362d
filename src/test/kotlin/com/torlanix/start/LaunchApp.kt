package com.torlanix.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import com.torlanix.idleUntil
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.keystore.AndroidKeyStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's launcher (not a test; run by name, see README): does the host's part only.
 * It registers the Android key store stand-in, starts the shop-server stand-in, launches the
 * manifest's launcher activity as Android would, lets the main looper run, prints the texts on
 * screen and writes a screenshot, then follows each activity the app starts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun start() {
        if (System.getProperty("launch.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        AndroidKeyStoreProvider.install() // the host's Android key store, which Robolectric lacks
        server
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
                .let { i -> context.packageManager.queryIntentActivities(i, 0).first().activityInfo }
                .let { Intent(Intent.ACTION_MAIN).setClassName(context, it.name) }
        var step = 0
        while (intent != null && step < 5) {
            val name = intent.component!!.className
            val cls = runCatching { Class.forName(name).asSubclass(android.app.Activity::class.java) }.getOrNull()
            if (cls == null) {
                println("app started $name, which is not in this build yet")
                break
            }
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            var next: Intent? = null
            idleUntil(System.getProperty("launch.wait", "8000").toLong()) { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
            println("screen ${++step}: $name")
            screenTexts(activity).forEach { println("  text: $it") }
            val decor = activity.window.decorView
            if (decor.width > 0 && decor.height > 0) {
                val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                decor.draw(Canvas(bmp))
                val out = File(System.getProperty("torlanix.shot", "target/welcome.png").replace(".png", "-$step.png"))
                out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("  screenshot: ${out.absolutePath}")
            }
            intent = next
        }
        server.stop()
    }
}
