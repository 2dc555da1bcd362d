package com.torlanix.base.utils.errorcode

/** The shop API's error display codes look like "SalePage-01"; the recognised part is after the last "-". */
object ErrorDisplayCodeUtil {
    /** The server an error came from. */
    enum class Host { ApiServer, WebServer }

    @JvmStatic
    fun getRecognizeCode(errorDisplayCode: String?): String? = errorDisplayCode?.substringAfterLast('-')
}
