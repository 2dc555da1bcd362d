package com.torlanix.data.model.reward

import java.io.Serializable

/** A store taking part in a reward activity. */
class RewardPointStoreList(private val StoreName: String? = null) : Serializable {
    val storeName get() = StoreName
}
