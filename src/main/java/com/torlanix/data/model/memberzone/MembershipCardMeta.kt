package com.torlanix.data.model.memberzone

/** The shop's kinds of membership card (title and image). */
class MembershipCardMeta(private val Data: List<MembershipCardMetaItem>? = null) {
    val data: List<MembershipCardMetaItem>? get() = Data
}

class MembershipCardMetaItem(private val Id: Int = 0, private val Title: String? = null, private val ImageUrl: String? = null) {
    val id get() = Id
    val title get() = Title
    val imageUrl get() = ImageUrl
}
