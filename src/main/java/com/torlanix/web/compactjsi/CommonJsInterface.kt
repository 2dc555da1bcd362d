package com.torlanix.web.compactjsi

import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.core.web.core.receiver.JsiEventPayload
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.core.web.jsievent.JsiMethod

/** The "android" page bridge: triggerApp(payload) hands the event to the receiver registered for it. */
class CommonJsInterface(private val scope: NyWebControllerScope) {
    private val receivers = mutableListOf<JsiEventReceiver<*>>()

    fun registerReceiver(receiver: JsiEventReceiver<*>) {
        // Duplicates are kept, but for one event name only the first matching receiver is ever
        // used.
        receivers.add(receiver)
    }

    /** The receiver's answer; null for an unknown event or unreadable payload. */
    @JavascriptInterface
    fun triggerApp(payload: String?): String? {
        // Bad JSON is caught and returns null. A null payload makes fromJson return null, which
        // also returns null.
        val event = try {
            Gson().fromJson(payload, JsiEventPayload::class.java)
        } catch (e: Exception) {
            null
        } ?: return null
        val receiver = receivers.firstOrNull {
            // A receiver with no method set counts as TriggerApp.
            it.eventName == event.eventType && (it.method ?: JsiMethod.TriggerApp) == JsiMethod.TriggerApp
        } ?: return null
        return dispatch(receiver, event)
    }

    /**
     * This generic helper keeps the parsed value in the receiver's own type. A payload without
     * data reaches onReceive as null, and parse is not called.
     */
    private fun <T> dispatch(receiver: JsiEventReceiver<T>, event: JsiEventPayload): String? =
        receiver.onReceive(scope, event.data?.let { receiver.parse(it.toString()) }, event.requestCode)
}
