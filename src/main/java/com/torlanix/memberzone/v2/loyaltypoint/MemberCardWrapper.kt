package com.torlanix.memberzone.v2.loyaltypoint

import java.io.Serializable

/** A membership card the member can pick; [isSelected] marks the one whose points are shown. */
data class MemberCardWrapper(
    val cardName: String = "",
    val cardNo: String? = null,
    val imageUrl: String = "",
    val isDefaultCard: Boolean = false,
    val isOnlineCard: Boolean = false,
    val isSelected: Boolean = false,
) : Serializable
