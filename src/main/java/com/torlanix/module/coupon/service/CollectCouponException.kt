package com.torlanix.module.coupon.service

/**
 * Collecting a coupon failed: a first-download coupon outside its period or already taken on this
 * device (with its dates in [firstDownloadData]), or the server's refusal in [serverMessage].
 */
class CollectCouponException(
    val errorType: ErrorType,
    val serverMessage: String,
    val firstDownloadData: FirstDownloadData = FirstDownloadData(),
) : Exception(serverMessage) {
    enum class ErrorType { FIRST_DOWNLOAD_INVALID, FIRST_DOWNLOAD_ALREADY_COLLECTED, SERVER }

    /** The first-download coupon's dates (epoch millis). */
    data class FirstDownloadData(
        val firstDownloadDateTime: Long = 0L,
        val startDateTime: Long = 0L,
        val endDateTime: Long = 0L,
        val takenDateTime: Long = 0L,
    )
}
