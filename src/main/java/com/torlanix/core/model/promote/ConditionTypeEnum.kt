package com.torlanix.core.model.promote

/** The condition a classic promotion sets; CrmMemberTierTotalPrice is only for members of some tiers. */
enum class ConditionTypeEnum {
    TotalPrice, TotalQty, CrmMemberTierTotalPrice
}
