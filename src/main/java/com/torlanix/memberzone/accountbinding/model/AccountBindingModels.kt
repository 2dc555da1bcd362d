package com.torlanix.memberzone.accountbinding.model

import com.google.gson.annotations.SerializedName

/** The outside accounts a member can bind. */
enum class AccountBindingType { Line, Facebook, HamiPoint }

/** One outside account of the member: bound or not, and whether the shop offers it. */
data class AccountBindingStatusWrapper(
    @SerializedName("Type") val type: AccountBindingType? = null,
    @SerializedName("DisplayName") val displayName: String = "",
    @SerializedName("IsBound") val isBound: Boolean = false,
    @SerializedName("IsEnabled") val isEnabled: Boolean = false,
)

/** Whether the shop has a LINE official account, and whether LINE binding is offered. */
data class LineOfficialAccountStatusWrapper(val hasLineOfficialAccount: Boolean, val isEnabled: Boolean)
