package com.torlanix.core.common.service

/** A third-party service that follows a screen's start and stop (session recording and the like). */
interface PartialImplementService {
    fun onStart()
    fun onStop()
}
