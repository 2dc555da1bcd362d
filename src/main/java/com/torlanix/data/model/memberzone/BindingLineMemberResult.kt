package com.torlanix.data.model.memberzone

/** The outcome of binding a LINE account to the member, from the server's return code. */
enum class BindingLineMemberResult(val returnCode: String?) {
    Success("API0001"),
    BoundByOtherMember("API0002"),
    Unknown(null);

    companion object {
        fun from(returnCode: String?): BindingLineMemberResult = entries.firstOrNull { it.returnCode == returnCode } ?: Unknown
    }
}
