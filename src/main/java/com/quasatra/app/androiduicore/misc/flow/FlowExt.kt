package com.quasatra.app.androiduicore.misc.flow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/** Waits timeMillis before handing on each value; with a conflating source (snapshotFlow) this thins out fast changes. */
fun <T> Flow<T>.delayEach(timeMillis: Long): Flow<T> = onEach { delay(timeMillis) }
