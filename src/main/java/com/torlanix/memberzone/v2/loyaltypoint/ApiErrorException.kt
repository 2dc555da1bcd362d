package com.torlanix.memberzone.v2.loyaltypoint

/** The server answered with a return code other than success; [message] is its message. */
class ApiErrorException(message: String?) : RuntimeException(message)
