package com.torlanix.data.model.memberzone.presentvalidation

/** The kinds of member presents the shop gives. */
enum class MemberPresentGetPresentType { FirstDownload }

/** A present the member received; ReturnCode API0001 when it was given. */
data class MemberPresentGet(
    val ReturnCode: String?,
    val Message: String?,
    val Data: MemberPresent?,
)

data class MemberPresent(val presentType: String?, val couponIds: List<Long>?)
