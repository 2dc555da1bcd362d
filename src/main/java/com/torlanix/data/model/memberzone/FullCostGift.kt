package com.torlanix.data.model.memberzone

/** Member-zone data cached as JSON by MemberZoneDataSaver; no field of it is read yet. */
class FullCostGift
