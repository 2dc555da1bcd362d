package com.torlanix.core.web.jsievent.trigger

import com.torlanix.core.web.core.receiver.JsiEvent

/** The page asks the app to close it. */
@JsiEvent(eventName = "closeWebView")
class CloseWebViewEvent
