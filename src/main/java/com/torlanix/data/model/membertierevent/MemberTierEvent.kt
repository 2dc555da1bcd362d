package com.torlanix.data.model.membertierevent

/** A member's tier change to announce; useDefault asks for the app's own texts and images. */
data class MemberTierEvent(
    val popupType: String,
    val useDefault: Boolean,
    val content: Content,
) {
    /** The event's own texts, image and button, used when useDefault is false. */
    data class Content(
        val title: String? = null,
        val content: String? = null,
        val imageUrl: String? = null,
        val buttonText: String? = null,
        val buttonUrl: String? = null,
    )
}

enum class PopupType(val value: String) {
    MemberTierUpgrade("MemberTierUpgrade"),
    MemberTierDowngrade("MemberTierDowngrade"),
    MemberTierRenew("MemberTierRenew"),
}
