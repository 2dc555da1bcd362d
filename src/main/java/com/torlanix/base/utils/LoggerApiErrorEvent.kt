package com.torlanix.base.utils

import retrofit2.HttpException

/** What the app logs about a failed API call. */
class LoggerApiErrorEvent(
    private val url: String?,
    private val errorCode: String?,
    private val statusCode: Int,
    private val errorMessage: String?,
    private val responseBody: String?,
) {
    fun getUrl() = url
    fun getErrorCode() = errorCode
    fun getStatusCode() = statusCode
    fun getErrorMessage() = errorMessage
    fun getResponseBody() = responseBody
}

/** The failed call's request URL, status, message and answer, with the app's [errorCode]. */
fun HttpException.toLoggerApiErrorEvent(errorCode: String?) = LoggerApiErrorEvent(
    response()?.raw()?.request?.url?.toString(), errorCode, code(), message(), response()?.errorBody()?.string(),
)
