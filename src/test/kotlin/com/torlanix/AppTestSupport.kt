package com.torlanix

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlanix.stubs.server.ShopServer
import org.robolectric.Shadows.shadowOf

/** The shop-server stand-in, started once for the whole test run. */
val server: ShopServer by lazy { ShopServer.startOnce() }

/** Runs the main looper until the condition holds, while the HTTP calls finish on their threads. */
fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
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
        if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
    }
    walk(activity.window.decorView)
    org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { walk(it.window!!.decorView) }
    return out
}
