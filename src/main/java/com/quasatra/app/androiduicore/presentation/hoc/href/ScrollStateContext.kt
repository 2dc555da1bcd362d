package com.quasatra.app.androiduicore.presentation.hoc.href

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/** The scroll state of the page body's main scroll; the page provides it (a page-less default otherwise). */
val LocalScrollStateContext: ProvidableCompositionLocal<ScrollState> = compositionLocalOf { ScrollState(0) }
