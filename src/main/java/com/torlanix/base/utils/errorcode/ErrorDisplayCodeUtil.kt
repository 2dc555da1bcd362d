package com.torlanix.base.utils.errorcode

/** The shop API's error display codes look like "SalePage-01"; the recognised part is after the last "-". */
object ErrorDisplayCodeUtil {
    @JvmStatic
    fun getRecognizeCode(errorDisplayCode: String?): String? = errorDisplayCode?.substringAfterLast('-')

    /** The server an error came from: its letter starts the code the user sees. */
    enum class Host(val prefix: String) { ApiServer("A"), WebServer("W") }

    /** The message for a failed call: "try again" with the code [host][code]-[subCode], e.g. A030-99. */
    @JvmStatic
    fun getErrorMessage(host: Host, code: String, subCode: String): String =
        com.torlanix.base.provider.application.ApplicationProvider.getInstance().providerAppContext
            .getString(com.torlanix.R.string.error_display_code_message, "${host.prefix}$code-$subCode")
}
