package com.torlanix.core.web.core.receiver

import com.torlanix.core.web.NyWebControllerScope
import com.torlanix.core.web.jsievent.JsiMethod

/** Handles one page event ([eventName]); [parse] reads its data, [onReceive] acts on it. */
interface JsiEventReceiver<T> {
    val eventName: String?
    val method: JsiMethod?

    fun onReceive(scope: NyWebControllerScope, data: T?, requestCode: String?): String?

    fun parse(json: String): T?
}
