package com.torlanix.data.model.referee

import com.google.gson.annotations.SerializedName

/** The answer of the referee binding: ReturnCode is API0001 when the referral was recorded. */
data class RefereeInsert(
    @SerializedName("ReturnCode")
    val returnCode: String?,
)
