package com.torlanix.data.model.memberzone

import com.google.gson.JsonObject

/** The member display switches of the shop (wallet, cards, stamps, screenshot protection). */
data class VIPMemberDisplaySettingsData(
    val IsInfoSecurityEnable: Boolean = false,
    val isEnableMembershipCard: Boolean = false,
    val isEnableStoredValue: Boolean = false,
    val isEnableStampPoint: Boolean = false,
    val walletSettingData: JsonObject? = null,
    val IsShowPointExchangeECoupon: Boolean = false,
    val isShowPointSwapEntry: Boolean = false,
)
