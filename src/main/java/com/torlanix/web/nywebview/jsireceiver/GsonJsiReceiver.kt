package com.torlanix.web.nywebview.jsireceiver

import com.google.gson.Gson
import com.torlanix.core.web.core.receiver.JsiEventReceiver
import com.torlanix.core.web.jsievent.JsiMethod

/** A receiver of the page event [eventName] (triggerApp) whose data is read as [type] with Gson; unreadable data is null. */
abstract class GsonJsiReceiver<T>(override val eventName: String, private val type: Class<T>) : JsiEventReceiver<T> {
    override val method: JsiMethod = JsiMethod.TriggerApp

    override fun parse(json: String): T? = runCatching { Gson().fromJson(json, type) }.getOrNull()
}
