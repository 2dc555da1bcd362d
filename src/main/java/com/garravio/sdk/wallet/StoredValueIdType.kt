package com.garravio.sdk.wallet

/** What a stored-value id names; the wallet shows the stored value of that id. */
enum class StoredValueIdType {
    MembershipCard,
}
