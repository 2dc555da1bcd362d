package com.torlanix.core.web.jsievent

/** The bridge call a page event comes through. */
enum class JsiMethod {
    /** window.android.triggerApp(payload) */
    TriggerApp,
}
