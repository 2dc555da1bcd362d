package com.torlanix.module.coupon.service

/** Where a coupon is used: online, in store, or both. */
enum class CouponDataUsageType { Online, Offline, All }
