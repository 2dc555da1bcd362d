package com.torlanix.postnotification

/** REQUEST asks before the system permission prompt. */
enum class PostNotificationMode { REQUEST }
