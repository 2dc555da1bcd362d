/*
 * Holds one location reward activity in private fields named like the server's keys, with getters
 * that fill in missing values: dates and lists come back non-null, while id, name, description and
 * note pass through as stored.
 */
package com.torlanix.data.model.reward

import com.torlanix.core.model.date.TorlanixDate

/** A location reward activity: its periods for collecting and for exchanging, gifts and stores. */
class RewardPointDetailDatum(
    private val Id: Int = 0,
    private val Name: String? = null,
    private val Description: String? = null,
    private val Note: String? = null,
    private val StartDate: TorlanixDate? = null,
    private val EndDate: TorlanixDate? = null,
    private val ExchangeStartDate: TorlanixDate? = null,
    private val ExchangeEndDate: TorlanixDate? = null,
    private val RewardPointGiftLists: ArrayList<RewardPointGiftList>? = null,
    private val RewardPointStoreLists: ArrayList<RewardPointStoreList>? = null,
) {
    val id get() = Id
    val name get() = Name
    val description get() = Description
    val note get() = Note
    /**
     * A missing date reads as a new TorlanixDate() on each access, so two reads do not give the
     * same object.
     */
    val startDate get() = StartDate ?: TorlanixDate()
    val endDate get() = EndDate ?: TorlanixDate()
    val exchangeStartDate get() = ExchangeStartDate ?: TorlanixDate()
    val exchangeEndDate get() = ExchangeEndDate ?: TorlanixDate()
    /** The gifts by rising point cost. */
    val rewardPointGiftLists: ArrayList<RewardPointGiftList> get() = RewardPointGiftLists ?: ArrayList()
    /**
     * When the list is missing, each read returns a fresh empty ArrayList, so items added to it
     * are not kept.
     */
    val rewardPointStoreLists: ArrayList<RewardPointStoreList> get() = RewardPointStoreLists ?: ArrayList()
}
