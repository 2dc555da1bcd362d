package com.torlanix.module.coupon.service

/** Redeeming a coupon in store failed; [message] is the server's text or code where [errorCode] uses one. */
class CouponVerifyException(val errorCode: ErrorCode, override val message: String = "") : Exception(message) {
    enum class ErrorCode { OVER_USE_DATE, GET_DATA_ERROR, SYSTEM_ERROR, COUPON_TYPE_UNKNOWN, UNKNOWN_WITH_DISPLAY_CODE, ERROR_WITH_SERVER_MESSAGE, UNKNOWN }
}
