package com.torlanix.module.coupon.ui.use.offline

/** A screen that raises the brightness while shown (for scanning a code) and gives it back after. */
interface BrightnessManager {
    fun boostBrightness()
    fun restoreBrightness()
}
