package com.torlanix.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A message of the notification centre as the shop's API sends it. TargetType names a
 * NotifyMessageTargetType and TargetProperty what it opens (a sale page or promotion id, a link); TargetTypeCode is the
 * push-message code of that type and Cbd the tracking data sent with the message.
 */
@Parcelize
class NotifyMessage(
    var Id: Int = 0,
    var Title: String? = null,
    var Content: String? = null,
    var TargetType: String = "",
    var TargetTypeCode: String? = null,
    var TargetProperty: String? = null,
    var Cbd: HashMap<String, String>? = null,
    var IsRead: Boolean = false,
    /** The push message's extras (e.g. LoginMainActivityArgs of a Login message); never read from the API's JSON (Gson cannot read a Bundle). */
    @Transient var bundle: android.os.Bundle? = null,
) : Parcelable
