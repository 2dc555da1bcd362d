package com.torlanix.data.model.memberzone

/** The outcome of binding a Facebook account to the member, from the server's return code. */
enum class FbSocialBindingResult(val returnCode: String?) {
    Success("API0001"),
    BoundByOtherMember("API0002"),
    Unknown(null);

    companion object {
        fun from(returnCode: String?): FbSocialBindingResult = entries.firstOrNull { it.returnCode == returnCode } ?: Unknown
    }
}
