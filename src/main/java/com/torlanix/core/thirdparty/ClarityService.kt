package com.torlanix.core.thirdparty

import com.torlanix.core.common.service.PartialImplementService

/** Microsoft Clarity session recording of web pages. The SDK is not in this build: nothing records. */
object ClarityService : PartialImplementService {
    override fun onStart() = Unit

    override fun onStop() = Unit
}
