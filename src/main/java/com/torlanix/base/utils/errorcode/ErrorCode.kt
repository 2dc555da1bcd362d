package com.torlanix.base.utils.errorcode

import com.torlanix.base.utils.AsyncCollector
import com.torlanix.core.model.exception.DisplayCodeException
import kotlinx.coroutines.CancellationException

/** Adds a task whose failure reaches the user as the given display code. */
fun AsyncCollector.Collector.runWithErrorCode(code: String, task: suspend () -> Any?) = add {
    try {
        task()
    } catch (e: CancellationException) {
        throw e
    } catch (e: DisplayCodeException) {
        throw e
    } catch (e: Exception) {
        throw DisplayCodeException(code, e.message, e)
    }
}
