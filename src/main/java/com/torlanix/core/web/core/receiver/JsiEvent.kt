package com.torlanix.core.web.core.receiver

import com.torlanix.core.web.jsievent.JsiMethod

/** Names the page event a data class is the payload of. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsiEvent(val eventName: String, val method: JsiMethod = JsiMethod.TriggerApp)
