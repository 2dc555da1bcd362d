package com.quasatra.app.androiduicore.presentation.element.viewinfo.data

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Collects the whole tree under this flow like collectAll, but gives up after collectTimeOutSecond
 * seconds; true when the tree was fully collected in time.
 */
suspend fun ViewStateFlow.collectAll(collectTimeOutSecond: Long): Boolean =
    withTimeoutOrNull(collectTimeOutSecond * 1000) { collectAll() } != null
