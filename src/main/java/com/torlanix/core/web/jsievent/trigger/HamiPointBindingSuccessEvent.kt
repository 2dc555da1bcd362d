package com.torlanix.core.web.jsievent.trigger

import com.torlanix.core.web.core.receiver.JsiEvent

/** The Hami Point binding page reports that the member's Hami Point account is now bound. */
@JsiEvent(eventName = "hamiPointBindingSuccess")
class HamiPointBindingSuccessEvent
