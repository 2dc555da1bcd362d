package com.torlanix.data.model.promotion.discount

/** Who sees a promotion: everyone, or only the members it targets. */
enum class PromotionDisplaySetting { Unknown, All, Member }
