package com.quasatra.app.morpheus.core.datastore

import com.quasatra.app.morpheus.logger.LogLevel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement

/**
 * Collector used by [DataStore.subscribeV2IOS]. Encodes the upstream
 * [JsonElement] to its string representation, falling back to the literal
 * `"null"` on any encode error so the stream stays alive.
 */
internal class DataStoreSubscribeV2IosCollector(
  private val downstream: FlowCollector<String>,
  private val store: DataStore,
  private val path: String,
) : FlowCollector<JsonElement> {
  /**
   * Encoding runs per value, so an encode failure emits "null" for that value only and later
   * values still get through.
   */
  override suspend fun emit(value: JsonElement) {
    val encoded = try {
      // The explicit type argument selects the JsonElement serializer.
      store.json.encodeToString<JsonElement>(value)
    } catch (e: Exception) {
      kernelLog(LogLevel.Error) { "[KERNEL] subscribeV2IOS encoding error for path: $path, error: $e" }
      "null"
    }
    downstream.emit(encoded)
  }
}
