package com.torlanix.data

/** The ReturnCode values of the shop's API; API0001 is success, API0003 a closed event. */
enum class ReturnCodeType {
    API0001, API0003;

    companion object {
        /** null for a code that is not listed (or null). */
        @JvmStatic
        fun from(code: String?): ReturnCodeType? = entries.firstOrNull { it.name == code }
    }
}
