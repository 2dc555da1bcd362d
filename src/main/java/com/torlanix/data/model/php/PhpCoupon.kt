package com.torlanix.data.model.php

import com.google.gson.JsonObject

/** A list of shop (O2O) coupons, as the coupon API answers. */
data class PhpCouponList(val feed: List<PhpCouponItem>)

/** A shop coupon: its collect period ([start_date]..[end_date], epoch ms), content, coupon terms and store. */
data class PhpCouponItem(
    val id: Long,
    val start_date: Long,
    val end_date: Long,
    val content: PhpCouponContent,
    val coupon: PhpCouponElement,
    val shop: PhpCouponShop,
) {
    companion object {
        /** From the coupon API's JSON; a coupon without a collect period is collectible during its use period. */
        @JvmStatic
        fun fromJson(json: JsonObject): PhpCouponItem {
            fun str(key: String) = json.get(key)?.takeUnless { it.isJsonNull }?.asString
            fun long(key: String) = json.get(key)?.takeUnless { it.isJsonNull }?.asLong
            val id = str("id")?.toLong() ?: 0L
            val useStart = long("useStartDate") ?: 0L
            val useEnd = long("useEndDate") ?: 0L
            return PhpCouponItem(
                id, long("takeStartDate") ?: useStart, long("takeEndDate") ?: useEnd,
                PhpCouponContent(id, str("name"), str("image")),
                PhpCouponElement(
                    str("name"), str("description"), str("storeName"), str("remark"), long("countLimit"),
                    long("memberCouponId"), useStart, useEnd, PhpCouponElement.UseRangeDisplayType.ByCouponStartEndDate,
                    json.get("isUsed")?.takeUnless { it.isJsonNull }?.asBoolean ?: false,
                ),
                PhpCouponShop(str("storeName"), str("verificationType")),
            )
        }
    }
}

/** The coupon's display content: title and image uuid. */
data class PhpCouponContent(val id: Long, val title: String?, val uuid: String?)

/** The coupon's terms; [user_coupon_id] is set once the member has taken it. */
data class PhpCouponElement(
    val name: String?,
    val description: String?,
    val store: String?,
    val remark: String?,
    val count_limit: Long?,
    val user_coupon_id: Long?,
    val use_start_date: Long,
    val use_end_date: Long,
    val useRangeDisplayType: UseRangeDisplayType,
    val isUsed: Boolean,
    val useAfterDayIncluded: Int = 0,
    val use_duration: Int = 0,
) {
    /** How the use period is told: fixed dates, or a duration from taking (now, or after some days). */
    enum class UseRangeDisplayType { ByCouponStartEndDate, ByDurationDateNow, ByDurationDateNotNow }
}

/** The store giving the coupon and how it verifies a use ("App" or "POSScan"). */
data class PhpCouponShop(val title: String?, val verificationTypeDef: String?)
