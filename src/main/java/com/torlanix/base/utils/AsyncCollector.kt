package com.torlanix.base.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext

/**
 * Starts a batch of tasks at once and hands back one Deferred each. A task's failure becomes a
 * failed Result, or, with throwOnFailure, is thrown from await so the caller can break on it.
 * Callers write `with(AsyncCollector) { scope.collectedAsync(ctx) { add { ... } } }`; the block
 * runs on a fresh Collector.
 */
open class AsyncCollector internal constructor() {
    /** The collector a collectedAsync block runs on (helpers may extend either type). */
    class Collector internal constructor() : AsyncCollector()

    internal val tasks = mutableListOf<suspend () -> Any?>()

    fun add(task: suspend () -> Any?) {
        tasks += task
    }

    companion object {
        fun CoroutineScope.collectedAsync(
            context: CoroutineContext,
            throwOnFailure: Boolean = false,
            block: Collector.() -> Unit,
        ): List<Deferred<Result<Unit>>> =
            Collector().apply(block).tasks.map { task ->
                async(context) {
                    if (throwOnFailure) {
                        task()
                        Result.success(Unit)
                    } else {
                        runCatching { task() }.map { }
                    }
                }
            }
    }
}
