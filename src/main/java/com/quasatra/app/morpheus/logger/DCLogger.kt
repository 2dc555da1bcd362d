package com.quasatra.app.morpheus.logger

import co.touchlab.kermit.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Log levels of the design-cloud engine, lowest first; a message is written when its value is at or above the threshold. */
enum class LogLevel(val value: Int) {
    Verbose(0),
    Debug(1),
    Info(2),
    Warn(3),
    Error(4);

    /** Callers compare the threshold with a level's value: `threshold <= LogLevel.Debug.value`. */
    operator fun compareTo(other: Int): Int = value.compareTo(other)
}

/** The engine's log settings, shared by every QuasaTraApp in the process. */
object DCLogger {
    /** Callers compare against it before they build a log message. */
    val _logLevelThreshold: StateFlow<LogLevel> = MutableStateFlow(LogLevel.Info)

    /** Writes the message when level is at or above the threshold; the message is built only then. */
    fun log(level: LogLevel, message: () -> String) {
        if (_logLevelThreshold.value <= level.value) when (level) {
            LogLevel.Verbose -> Logger.v(message())
            LogLevel.Debug -> Logger.d(message())
            LogLevel.Info -> Logger.i(message())
            LogLevel.Warn -> Logger.w(message())
            LogLevel.Error -> Logger.e(message())
        }
    }

    /** Writes a debug-level message when the threshold lets debug messages through. */
    fun log(message: String) = log(LogLevel.Debug) { message }
}
