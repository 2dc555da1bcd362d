package com.quasatra.app.morpheus.core.datastore

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity

import com.quasatra.app.morpheus.ObjectPath
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.misc.serializetion.morpheusSerializersModule

import io.ktor.util.collections.ConcurrentMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/**
 * Holds all state as one JsonElement that each write replaces with a new tree. Each write then
 * notifies both the eventFlow listeners and the per-path V2 StateFlows.
 */
class DataStore(internal val scope: CoroutineScope) : IDataStore {
  private var _data: JsonElement = JsonObject(mapOf())

  // Map with path as key and StateFlow as value. Note we use one StateFlow shared by all subscribers of a path
  private val subscriberV2Map = ConcurrentMap<String, MutableStateFlow<JsonElement>>()

  private val listenerJobs = mutableMapOf<String, Job>()

  internal val json = Json {
    serializersModule = morpheusSerializersModule
    isLenient = true
    prettyPrint = false
    allowStructuredMapKeys = true
  }

  override val data: JsonElement
    get() = _data

  override val dataString: String
    get() = json.encodeToString(data)

  /**
   * Because replay is Int.MAX_VALUE, every past event is kept. A new subscriber is first called
   * for each earlier change in its data source, and emit never suspends.
   */
  override val eventFlow = MutableSharedFlow<DataStoreEventHolder>(extraBufferCapacity = Int.MAX_VALUE,
    replay = Int.MAX_VALUE,
    onBufferOverflow = BufferOverflow.DROP_OLDEST)

  private fun notifyListeners(path: String) {
    kernelLog(LogLevel.Debug) {
      "[KERNEL] DataStore notifyListeners path = $path and subscriber size = ${eventFlow.subscriptionCount.value}"
    }
    // Emitted from a new coroutine so writers don't suspend. eventFlow listeners therefore run
    // after the write returns, while V2 flows are updated synchronously below.
    scope.launch {
      eventFlow.emit(DataStoreEventHolder(path))
    }

    // Also notify V2 listeners (StateFlow-based)
    notifyListenersV2(path)
  }

  /**
   * Notify V2 listeners whose path is the changed path, one of its ancestors or one of its descendants.
   * Walks from segment 1 to N of the changed path, checking each prefix against the map.
   */
  private fun notifyListenersV2(changedPath: String) {
    // For "a.b.c" the candidates are "a", "a.b" and "a.b.c". Flows on deeper paths such as
    // "a.b.c.d" are updated after the loop.
    val segments = changedPath.split(".")
    for (i in segments.indices) {
      val candidate = segments.subList(0, i + 1).joinToString(".")
      subscriberV2Map[candidate]?.let { stateFlow ->
        val updatedValue = ObjectPath.get(_data, candidate)
        // tryEmit on a StateFlow never fails, and an equal value is conflated, so collectors see
        // no repeat.
        stateFlow.tryEmit(updatedValue)
      }
    }
    subscriberV2Map.forEach { (candidate, stateFlow) ->
      if (candidate.startsWith("$changedPath.")) {
        val updatedValue = try { ObjectPath.get(_data, candidate) } catch (e: Exception) { JsonNull }
        stateFlow.tryEmit(updatedValue)
      }
    }
  }

  override fun addComponentLaunchCount(id: String) {
  }

  override fun addInitActionLaunchCount(id: String) {
  }

  /**
   * No listener is notified here, so V2 flows keep their last value until the next write to their
   * path.
   */
  override fun clean() {
    _data = JsonObject(mapOf())
  }

  override fun createDataSource(dataSourceName: String) {
    kernelLog(LogLevel.Verbose) { "[KERNEL] DataStore createDataSource dataSourceName = $dataSourceName" }
  }

  override fun deleteData(path: String) {
    _data = ObjectPath.delete(_data, path)
    notifyListeners(path)
  }

  override fun emptyData(path: String) {
    _data = ObjectPath.empty(_data, path)
    notifyListeners(path)
  }


  override fun insertArrayData(path: String, value: Any, index: Int) {
    _data = ObjectPath.insert(_data, path, value, index)
    notifyListeners(path)
  }

  override fun pushArrayData(path: String, value: Any) {
    _data = ObjectPath.push(_data, path, value)
    notifyListeners(path)
  }

  override fun setData(path: String, value: Any) {
    kernelLog(LogLevel.Info) { "[KERNEL] DataStore setData path: $path and value: $value " }
    _data = ObjectPath.set(_data, path, value)
    notifyListeners(path)
  }

  override fun subscribe(key: String, path: String, listener: (String) -> Unit, from: String?) {
    kernelLog(LogLevel.Info) {
      "[KERNEL] DataStore subscribe path: $path, from: $from, listener: ${listener.hashCode()}"
    }
    try {
      // Only the first segment is kept, so subscribing to "user.name" also fires for a change to
      // "user.age".
      val sourceDataSourcePath = path.split(".").firstOrNull() ?: throw Exception("illegal data store path = $path")

      val collectJob = scope.launch(SupervisorJob(scope.coroutineContext[Job]) + EventIdentifier(sourceDataSourcePath, from)) {
        eventFlow
          .filter { event -> event.path.split(".").firstOrNull() == sourceDataSourcePath }
          .collectLatest { event -> listener(event.path) }
      }
      listenerJobs.put(key, collectJob)?.cancel()
    } catch (e: Exception) {
      kernelLog(LogLevel.Error) { "[KERNEL] DataStore subscribe catch error $e" }
    }
  }

  override fun unsubscribe(key: String, path: String, listener: (String) -> Unit) {
    kernelLog(LogLevel.Info) { "[KERNEL] DataStore unsubscribe path: $path, listener: ${listener.hashCode()}" }
    listenerJobs[key]?.let { job ->
      job.cancel()
      listenerJobs.remove(key)
    }
  }

  /**
   * Subscribe to a path and get a StateFlow that emits the value at that path.
   *
   * Returns a shared StateFlow per unique path - all subscribers to the same path
   * share the same flow instance.
   *
   * The StateFlow is updated whenever:
   * - The exact path is set/modified
   * - A path below it is modified (changes part of the subscribed value)
   *
   * @param path The JSON path to observe (e.g., "options.value.multiply")
   * @return StateFlow that emits JsonElement (JsonNull if the path can't be read when the flow is created)
   */
  override fun subscribeV2(path: String): StateFlow<JsonElement> {
    // The initial value is read only when the flow is first created for this path. Later callers
    // share that flow.
    return subscriberV2Map.getOrPut(path) {
      val initialValue = try {
        ObjectPath.get(_data, path)
      } catch (e: Exception) {
        kernelLog(LogLevel.Error) { "[KERNEL] subscribeV2 ObjectPath.get error for path: $path, error: $e" }
        JsonNull
      }
      MutableStateFlow(initialValue)
    }
  }

  /**
   * iOS-friendly variant of [subscribeV2] with `CommonStateFlow` return type,
   * emitting the value at [path] as a JSON string.
   *
   * Errors while creating, encoding or collecting the flow are logged and
   * `"null"` is emitted instead of throwing.
   */
  override fun subscribeV2IOS(path: String): CommonStateFlow<String> {
    return try {
      val source = subscribeV2(path)
      // Each collector of the returned flow starts its own collection of the shared StateFlow,
      // which never completes on its own.
      flow<String> { source.collect(DataStoreSubscribeV2IosCollector(this, this@DataStore, path)) }
        .catch { error: Throwable ->
          kernelLog(LogLevel.Error) { "[KERNEL] subscribeV2IOS flow error for path: $path, error: $error" }
          // After an error the flow emits "null" once and then completes.
          emit("null")
        }
        .common()
    } catch (e: Exception) {
      kernelLog(LogLevel.Error) { "[KERNEL] subscribeV2IOS creation error for path: $path, error: $e" }
      flowOf("null").common()
    }
  }

  /**
   * Clean up unused StateFlows from the subscriber map.
   * Removes StateFlows with no active collectors.
   */
  override fun trimV2Subscribers() {
    val sizeBefore = subscriberV2Map.size
    // The filter copies the matches first, so removing from the map doesn't disturb the iteration.
    // A later subscribeV2 on a removed path creates a fresh flow from the current data.
    subscriberV2Map.filter { (_, stateFlow) ->
      stateFlow.subscriptionCount.value == 0
    }.forEach { (path, _) ->
      subscriberV2Map.remove(path)
    }
    val sizeAfter = subscriberV2Map.size
    kernelLog(LogLevel.Verbose) { "[KERNEL] ReadOnlyDataStoreV2 trim Subscribers: $sizeBefore -> $sizeAfter" }
  }
}

/**
 * Logs the message through Kermit when [level] passes the [DCLogger] threshold.
 */
internal inline fun kernelLog(level: LogLevel, message: () -> String) {
  // Two gates apply: the DCLogger threshold, checked before the message is built, and Kermit's
  // minSeverity.
  if (DCLogger._logLevelThreshold.value <= level.value) {
    val text = message()
    // Levels other than these five are dropped without logging.
    val severity = when (level) {
      LogLevel.Verbose -> Severity.Verbose
      LogLevel.Debug -> Severity.Debug
      LogLevel.Info -> Severity.Info
      LogLevel.Warn -> Severity.Warn
      LogLevel.Error -> Severity.Error
      else -> return
    }
    if (Logger.config.minSeverity <= severity) {
      Logger.processLog(severity, Logger.tag, null, text)
    }
  }
}
