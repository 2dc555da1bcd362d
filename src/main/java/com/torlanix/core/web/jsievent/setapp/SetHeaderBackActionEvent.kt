package com.torlanix.core.web.jsievent.setapp

import com.google.gson.annotations.SerializedName
import com.torlanix.core.web.core.receiver.JsiEvent

/** The page sets the top bar's icon and the back action. */
@JsiEvent(eventName = "setHeaderBackAction")
data class SetHeaderBackActionEvent(
    @SerializedName("icon") val icon: HeaderIcon? = null,
    @SerializedName("action") val action: HeaderBackAction? = null,
)
