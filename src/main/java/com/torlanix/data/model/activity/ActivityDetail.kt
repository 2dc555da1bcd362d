package com.torlanix.data.model.activity

import com.google.gson.annotations.SerializedName

/** An event (activity) page: ReturnCode API0001 with its data, API0003 when the event has closed. */
data class ActivityDetail(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("Data") val activityDataDetail: ActivityDataDetail,
)

data class ActivityDataDetail(
    @SerializedName("ActivityId") val activityId: String? = null,
    @SerializedName("ActivityName") val activityName: String = "",
    @SerializedName("ActivityUrl") val activityUrl: String = "",
)
