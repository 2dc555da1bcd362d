package com.torlanix.wallet

import com.google.gson.annotations.SerializedName
import com.torlanix.core.web.core.receiver.JsiEvent

/** The order-history page asks for the stored value of an id ([idType] names an id type, e.g. MembershipCard). */
@JsiEvent(eventName = "OpenStoredValue")
data class StoredValueEventData(
    @SerializedName("storedValueId") val storedValueId: String?,
    @SerializedName("idType") val idType: String?,
)
