package com.torlanix.data.model.referee

/** Whether the bound member registered through the referral (New) or was already a member. */
enum class RefereeRegisterType { New, Existing }
