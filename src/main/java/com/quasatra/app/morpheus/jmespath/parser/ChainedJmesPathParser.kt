/*
 * Wraps a list of JMESPath evaluators behind the same interface and falls back from one to the
 * next whenever a call throws. The lifecycle calls go to every wrapped parser in list order, while
 * evaluation stops at the first parser that returns. Each failure is written to the error log,
 * subject to the DCLogger threshold. It is also sent through the ReporterStore reporter when one
 * is set and kept so that it can be rethrown once the list runs out.
 */
package com.quasatra.app.morpheus.jmespath.parser

import co.touchlab.kermit.Logger

import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.report.ReportData
import com.quasatra.app.morpheus.report.ReportDataInfo
import com.quasatra.app.morpheus.report.ReporterStore

import kotlinx.serialization.json.JsonElement

// Tries each parser in order; the first one that succeeds wins, failures are logged and reported.
class ChainedJmesPathParser(
    private val parsers: List<JmesPathParser<JsonElement>>
) : JmesPathParser<JsonElement> {
    /**
     * Runs in list order; if one parser's cleanup throws, the parsers after it are not cleaned up.
     */
    override suspend fun cleanup() {
        parsers.forEach { it.cleanup() }
    }

    /**
     * Every parser is initialized up front, even though a later one may only be used after earlier
     * ones fail.
     */
    override suspend fun initialize() {
        parsers.forEach { it.initialize() }
    }

    /**
     * A null result from a parser counts as success and is returned at once; only a thrown
     * Exception moves on to the next parser.
     */
    override suspend fun evaluate(inputJson: JsonElement?, rule: String?): JsonElement? {
        // Holds only the latest failure, so earlier exceptions survive only in the log and the
        // reports.
        var exception: Exception? = null
        for (parser in parsers) {
            try {
                return parser.evaluate(inputJson, rule)
            } catch (e: Exception) {
                val level = LogLevel.Error
                // The message is built and logged only when the configured threshold is at or
                // below the Error level.
                if (DCLogger._logLevelThreshold.value <= level.value) {
                    val logMessage = "[KERNEL] evaluate error: $e ,with input: $inputJson , with rule: $rule"
                    when (level) {
                        LogLevel.Verbose -> Logger.v { logMessage }
                        LogLevel.Debug -> Logger.d { logMessage }
                        LogLevel.Info -> Logger.i { logMessage }
                        LogLevel.Warn -> Logger.w { logMessage }
                        LogLevel.Error -> Logger.e { logMessage }
                        else -> {}
                    }
                }
                // Assigned before the report is built so that the error field carries this
                // parser's message.
                exception = e
                val parserClassName = parser::class.simpleName
                val message = "Jmespath parser " + parserClassName + " evaluate error"
                // With no reporter set, nothing is reported, but the loop still tries the next
                // parser.
                ReporterStore.reporter?.report(
                    ReportData(
                        message,
                        ReportDataInfo(
                            data = mapOf(
                                "inputJson" to "$inputJson",
                                "rule" to "$rule",
                                "error" to "${exception.message}"
                            )
                        )
                    )
                )
            }
        }
        // With parsers [A, B] both failing, B's exception is thrown; with an empty list there is
        // nothing caught, so the IllegalStateException is used.
        throw exception ?: IllegalStateException(ALL_PARSER_FAILED_MESSAGE)
    }

    /**
     * Same fallback as evaluate but blocking; the non-null return type means each parser's
     * syncEvaluate result is passed through unchanged.
     */
    override fun syncEvaluate(inputJson: JsonElement?, rule: String?): JsonElement {
        var exception: Exception? = null
        for (parser in parsers) {
            try {
                return parser.syncEvaluate(inputJson, rule)
            } catch (e: Exception) {
                val level = LogLevel.Error
                if (DCLogger._logLevelThreshold.value <= level.value) {
                    val logMessage = "[KERNEL] evaluate error: $e ,with input: $inputJson , with rule: $rule"
                    when (level) {
                        LogLevel.Verbose -> Logger.v { logMessage }
                        LogLevel.Debug -> Logger.d { logMessage }
                        LogLevel.Info -> Logger.i { logMessage }
                        LogLevel.Warn -> Logger.w { logMessage }
                        LogLevel.Error -> Logger.e { logMessage }
                        else -> {}
                    }
                }
                exception = e
                val parserClassName = parser::class.simpleName
                val message = "Jmespath parser " + parserClassName + " evaluate error"
                ReporterStore.reporter?.report(
                    ReportData(
                        message,
                        ReportDataInfo(
                            data = mapOf(
                                "inputJson" to "$inputJson",
                                "rule" to "$rule",
                                "error" to "${exception.message}"
                            )
                        )
                    )
                )
            }
        }
        throw exception ?: IllegalStateException(ALL_PARSER_FAILED_MESSAGE)
    }

    companion object {
        private const val ALL_PARSER_FAILED_MESSAGE = "All jmespath parsers failed but no exception was caught"
    }
}
