package com.torlanix.base.backpressed

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher

/** A back callback that hands each press to [onBackPressed] and can fall back to the default back. */
class EnhancedBackPressedCallback(
    enabled: Boolean,
    private val dispatcher: OnBackPressedDispatcher,
    private val onBackPressed: (EnhancedBackPressedCallback) -> Unit,
) : OnBackPressedCallback(enabled) {

    override fun handleOnBackPressed() = onBackPressed(this)

    /**
     * What back does without this callback: it steps aside for one dispatch, so the next callback
     * runs, or the activity finishes when there is none.
     */
    fun performDefaultBackPressed() {
        isEnabled = false
        dispatcher.onBackPressed()
        isEnabled = true
    }

    fun performDefault() = performDefaultBackPressed()

    /** Leaves the screen: this callback is the activity's last, so the default back finishes it. */
    fun exit() = performDefaultBackPressed()
}
