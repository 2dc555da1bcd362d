package com.torlanix.data.model.promotion.discount

/** The CRM member promotion cached as JSON by MemberZoneDataSaver; no field of it is read yet. */
class PromotionDiscount
