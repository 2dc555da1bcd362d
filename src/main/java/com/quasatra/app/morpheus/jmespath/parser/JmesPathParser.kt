package com.quasatra.app.morpheus.jmespath.parser

/** Evaluates a JMESPath rule against an input; initialize before the first evaluate. */
interface JmesPathParser<T> {
    suspend fun initialize()
    suspend fun cleanup()
    suspend fun evaluate(inputJson: T?, rule: String?): T?
    fun syncEvaluate(inputJson: T?, rule: String?): T
}
