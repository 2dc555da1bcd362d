package com.torlanix.data.model.memberzone

/** Which fields each loyalty-point action of the shop's CRM returns. */
class LoyaltyPointConditionResponse(private val Data: List<LoyaltyPointCondition>? = null) {
    val data: List<LoyaltyPointCondition> get() = Data.orEmpty()
}

class LoyaltyPointCondition(private val Action: String? = null, private val Keys: List<String>? = null) {
    val action: String? get() = Action
    val keys: List<String> get() = Keys.orEmpty()
}
