package com.torlanix.data.model.login

import com.google.gson.annotations.SerializedName

/** The third-party (OAuth) login's auth info: ReturnCode API0001 with the identity provider's sign-in page in Data. */
class ThirdPartyAuthInfoRoot(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("Data") val data: ThirdPartyAuthInfo? = null,
)

class ThirdPartyAuthInfo(@SerializedName("ThirdPartyAuthUrl") val thirdPartyAuthUrl: String? = null)
