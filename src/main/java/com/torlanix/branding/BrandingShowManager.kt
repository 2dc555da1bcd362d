package com.torlanix.branding

/** Whether the brand's branding show has run in this process; reset to show it again. */
class BrandingShowManager private constructor() {
    var isShowed = false

    companion object {
        private val instance = BrandingShowManager()

        @JvmStatic
        fun getInstance(): BrandingShowManager = instance
    }
}
