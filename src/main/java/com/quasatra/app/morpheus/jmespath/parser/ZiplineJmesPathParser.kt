package com.quasatra.app.morpheus.jmespath.parser

import app.cash.zipline.QuickJs
import app.cash.zipline.Zipline

import com.quasatra.app.morpheus.generateJmesPathScript
import com.quasatra.app.morpheus.misc.serializetion.json

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

import unnamed.a as ziplineDispatcher

/**
 * Holds two script hosts: the pool used by evaluate and the standalone zipline used by
 * syncEvaluate. Both need initialize first.
 */
class ZiplineJmesPathParser(
    private val jmesExtScript: String,
) : JmesPathParser<JsonElement> {
    private val zipline = Zipline.create(
        dispatcher = ziplineDispatcher()
    )

    private val ziplinePool = ZiplinePool()

    override suspend fun cleanup() {
        ziplinePool.cleanup()
    }

    /**
     * Loads the same script into every pooled instance and into the standalone zipline.
     */
    override suspend fun initialize() {
        ziplinePool.initializeAll(jmesExtScript)
        zipline.h().l(-1)
        zipline.h().m(0)
        zipline.i(
            jmesExtScript,
            "jmespathScript"
        )
    }

    /**
     * Runs on an instance taken from the pool, not the standalone zipline.
     */
    override suspend fun evaluate(inputJson: JsonElement?, rule: String?): JsonElement? {
        return ziplinePool.withZipline { zipline ->
            json.i(
                "${
                    QuickJs.d(
                        zipline.h(),
                        generateJmesPathScript(
                            inputJson?.let { Json.encodeToString(it) } ?: "",
                            rule
                        ),
                        null, 2, null
                    )
                }"
            )
        }
    }

    /**
     * Uses the standalone zipline loaded in initialize. A null input is passed to
     * generateJmesPathScript as an empty string.
     */
    override fun syncEvaluate(inputJson: JsonElement?, rule: String?): JsonElement {
        return json.i(
            "${
                QuickJs.d(
                    zipline.h(),
                    generateJmesPathScript(
                        inputJson?.let { Json.encodeToString(it) } ?: "",
                        rule
                    ),
                    null, 2, null
                )
            }"
        )
    }
}
