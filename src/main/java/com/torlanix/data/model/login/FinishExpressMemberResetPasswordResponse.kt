package com.torlanix.data.model.login

import com.google.gson.annotations.SerializedName

/** The answer to finishing an express member's forced password reset (API3161 on success). */
class FinishExpressMemberResetPasswordResponse(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Message") val message: String? = null,
)
