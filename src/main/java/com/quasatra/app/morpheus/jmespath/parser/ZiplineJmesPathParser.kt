/*
 * Evaluates JMESPath rules by running a generated script in QuickJS engines hosted by Zipline and
 * parsing the text result into a JsonElement. The suspend path borrows an engine from a
 * ZiplinePool, while the blocking path uses one Zipline instance owned by this object. The
 * extension script must be loaded into both, through initialize, before either path is used.
 * cleanup releases the pool, then the instance, then its dispatcher.
 */
package com.quasatra.app.morpheus.jmespath.parser

import app.cash.zipline.EngineApi
import app.cash.zipline.Zipline

import com.quasatra.app.morpheus.generateJmesPathScript
import com.quasatra.app.morpheus.misc.serializetion.json

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

@OptIn(EngineApi::class)
class ZiplineJmesPathParser(
    private val jmesExtScript: String,
) : JmesPathParser<JsonElement> {
    /**
     * Closed in cleanup only when it is an ExecutorCoroutineDispatcher.
     */
    private val dispatcher = ziplineDispatcher()
    private val zipline = Zipline.create(
        dispatcher = dispatcher
    )

    private val ziplinePool = ZiplinePool()

    override suspend fun cleanup() {
        ziplinePool.cleanup()
        zipline.close()
        (dispatcher as? ExecutorCoroutineDispatcher)?.close()
    }

    override suspend fun initialize() {
        ziplinePool.initializeAll(jmesExtScript)
        // QuickJS reads a memory limit of -1 as unlimited and a max stack size of 0 as no stack
        // check.
        zipline.quickJs.memoryLimit = -1L
        zipline.quickJs.maxStackSize = 0L
        zipline.loadJsModule(
            jmesExtScript,
            "jmespathScript"
        )
    }

    /**
     * A null input is passed to the script as an empty string. The QuickJS result is interpolated,
     * so a null result becomes the text "null" and parses to JsonNull.
     */
    override suspend fun evaluate(inputJson: JsonElement?, rule: String?): JsonElement? {
        return ziplinePool.withZipline { zipline ->
            json.parseToJsonElement(
                "${
                    zipline.quickJs.evaluate(
                        generateJmesPathScript(
                            inputJson?.let { Json.encodeToString(it) } ?: "",
                            rule
                        )
                    )
                }"
            )
        }
    }

    /**
     * Uses the shared instance rather than the pool, so it depends on initialize having loaded the
     * script into it.
     */
    override fun syncEvaluate(inputJson: JsonElement?, rule: String?): JsonElement {
        return json.parseToJsonElement(
            "${
                zipline.quickJs.evaluate(
                    generateJmesPathScript(
                        inputJson?.let { Json.encodeToString(it) } ?: "",
                        rule
                    )
                )
            }"
        )
    }
}
