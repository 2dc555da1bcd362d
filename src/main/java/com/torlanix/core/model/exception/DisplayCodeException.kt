package com.torlanix.core.model.exception

/** An error that is shown to the user with a code they can quote to the shop. */
class DisplayCodeException(val code: String, message: String? = null, cause: Throwable? = null) : Exception(message, cause)
