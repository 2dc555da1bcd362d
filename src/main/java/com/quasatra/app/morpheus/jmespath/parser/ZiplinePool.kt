package com.quasatra.app.morpheus.jmespath.parser

import app.cash.zipline.EngineApi
import app.cash.zipline.Zipline

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext

/** Zipline runs its QuickJS on one thread: each instance gets its own. */
internal fun ziplineDispatcher(): CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

/** A few Zipline instances with the same script, so evaluations can run side by side; each runs on its own thread. */
@OptIn(EngineApi::class)
class ZiplinePool(private val size: Int = 2) {
    private class Instance(val dispatcher: CoroutineDispatcher, val zipline: Zipline)

    private val idle = Channel<Instance>(Channel.UNLIMITED)
    private val all = mutableListOf<Instance>()

    suspend fun initializeAll(script: String) {
        repeat(size) {
            val dispatcher = ziplineDispatcher()
            val instance = withContext(dispatcher) {
                val zipline = Zipline.create(dispatcher)
                zipline.quickJs.memoryLimit = -1L
                zipline.quickJs.maxStackSize = 0L
                zipline.loadJsModule(script, "jmespathScript")
                Instance(dispatcher, zipline)
            }
            all += instance
            idle.send(instance)
        }
    }

    /** Runs block on a free instance, on that instance's thread; waits while all are busy. */
    suspend fun <T> withZipline(block: (Zipline) -> T): T {
        val instance = idle.receive()
        try {
            return withContext(instance.dispatcher) { block(instance.zipline) }
        } finally {
            idle.send(instance)
        }
    }

    suspend fun cleanup() {
        all.forEach {
            withContext(it.dispatcher) { it.zipline.close() }
            (it.dispatcher as? ExecutorCoroutineDispatcher)?.close()
        }
        all.clear()
    }
}
