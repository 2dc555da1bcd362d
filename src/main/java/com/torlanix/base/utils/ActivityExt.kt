package com.torlanix.base.utils

import androidx.activity.ComponentActivity
import com.torlanix.base.backpressed.EnhancedBackPressedCallback

/** Every back press of the activity, while it lives, goes to [onBackPressed]. */
fun ComponentActivity.addBackPressedCallback(onBackPressed: (EnhancedBackPressedCallback) -> Unit) {
    onBackPressedDispatcher.addCallback(this, EnhancedBackPressedCallback(true, onBackPressedDispatcher, onBackPressed))
}

/** The same as [addBackPressedCallback]. */
fun ComponentActivity.onBackPressedCallbackSet(onBackPressed: (EnhancedBackPressedCallback) -> Unit) = addBackPressedCallback(onBackPressed)

/** The same as [addBackPressedCallback]. */
fun ComponentActivity.onBackPressedCallback(onBackPressed: (EnhancedBackPressedCallback) -> Unit) = addBackPressedCallback(onBackPressed)

/** The same as [addBackPressedCallback]. */
fun ComponentActivity.addEnhancedBackPressedCallback(onBackPressed: (EnhancedBackPressedCallback) -> Unit) = addBackPressedCallback(onBackPressed)
