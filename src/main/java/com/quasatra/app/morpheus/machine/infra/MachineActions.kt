/*
 * Wires processors into the app's event emitter and data store, as extension functions on
 * ContextBase. getInitActions collects each processor's guarded init actions, and runInitActions
 * maps and publishes them. getSubscriberMap turns each processor's subscribers into one coroutine
 * Job per subscriber tag: it reuses existing jobs, launches new ones in the caller's scope and
 * removes event listeners when a job is cancelled. spawnProcessorUnit starts the units of the
 * given processors concurrently and waits for all of them. Guards and payload mappings are
 * evaluated by appGlobal.mapper against an object whose "$ds" key holds the current data store
 * data.
 */
package com.quasatra.app.morpheus.machine.infra

import co.touchlab.kermit.Logger

import com.quasatra.app.morpheus.ExtensionConfig
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.machine.processorunit.datastorehandler.DataStoreHandlerContext
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.aggregate.DCProcessorRaw
import com.quasatra.app.morpheus.model.valueobject.DCActionRaw
import com.quasatra.app.morpheus.model.valueobject.Subscribe
import com.quasatra.app.morpheus.model.valueobject.processorunit.DataStoreHandlerProcessorUnit

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Counts one pending init launch per action, keyed by what it targets. A "dataStore" action with
 * payload path "user.name" gives "dataStore_user.name". Any other action gives channel_event, e.g.
 * "cart_ADD". A dataStore action whose path is missing or not a JSON string is not counted.
 */
internal fun ContextBase.addDataStoreWaitingInitAction(waitingActions: List<DCActionRaw>) {
    waitingActions.forEach { action ->
        val key = if (action.channel == "dataStore") {
            (action.payload["path"] as? JsonPrimitive)?.takeIf { it.isString }?.content
                ?.let { "dataStore_$it" }
        } else {
            "${action.channel}_${action.event}"
        }
        if (key != null) {
            appGlobal.innerDataStore.addInitActionLaunchCount(key)
        }
    }
}

/**
 * Announces on the "system" channel that an action finished; the id has the same channel_event
 * shape as the non-dataStore keys above, e.g. "order" and "SAVE" give "order_SAVE".
 */
internal suspend fun ContextBase.publishRunAfterToSystemChannel(
    bindEvent: String,
    channelName: String
) {
    appGlobal.eventEmitter.publish(
        "system",
        EventPayload("RUN_ACTION_AFTER", mapOf("id" to "${channelName}_$bindEvent"))
    )
}

/**
 * Adds "$parentId" (this context's parent) only when the map carries a
 * "$isNeedPublishSystemPayload" primitive reading as true. The id overwrites any existing
 * "$parentId", and the flag itself stays in the map.
 */
private fun ContextBase.addSystemPayload(jsonMap: MutableMap<String, JsonElement>) {
    val system = mapOf("\$parentId" to JsonPrimitive(parent))
    val isNeedPublishSystemPayload = (
        jsonMap["\$isNeedPublishSystemPayload"] as? JsonPrimitive
        )?.booleanOrNull ?: false
    if (isNeedPublishSystemPayload) {
        jsonMap.putAll(system)
    }
}

/**
 * With no guard the action passes. Otherwise only a primitive result reading as true passes;
 * false, JsonNull, a non-boolean string, an object or an array all block.
 */
private suspend fun ContextBase.checkGuard(action: DCActionRaw): Boolean {
    val guard = action.guard ?: return true
    val targetObj = JsonObject(mapOf("\$ds" to appGlobal.dataStoreV2.data))
    val result = appGlobal.mapper.queriesToJsonElement(targetObj, guard)
    return result is JsonPrimitive && result.booleanOrNull == true
}

/**
 * Each action is published independently, in list order. A skipped action does not stop the rest.
 */
internal suspend fun ContextBase.runInitActions(actions: List<DCActionRaw>) {
    actions.forEachIndexed { index, action ->
        val payload = action.payload

        // 判斷有沒有guard
        val jsonMap = payload.toMutableMap()
        // The data store snapshot is taken once per action and shared by its guard and its
        // payloadMapping.
        val targetObg = JsonObject(mapOf("\$ds" to appGlobal.dataStoreV2.data))
        if (action.guard != null) {
            val guardResult = appGlobal.mapper.queriesToJsonElement(targetObg, action.guard)
            // This rule differs from checkGuard: only a primitive that is not true blocks, so an
            // object or array guard result lets the action through.
            if (guardResult is JsonPrimitive && guardResult.booleanOrNull != true) {
                logVerbose("action was guarded!")
                return@forEachIndexed
            }
        }

        // 判斷有沒有payloadMapping
        val mappedResult = appGlobal.mapper.queriesToJsonElement(targetObg, action.payloadMapping ?: listOf())
        // Mapped keys overwrite the static payload. A non-object result, including the one from an
        // empty mapping list, leaves the payload unchanged.
        if (mappedResult is JsonObject) {
            jsonMap.putAll(mappedResult)
        }
        addSystemPayload(jsonMap)
        appGlobal.eventEmitter.publish(action.channel, EventPayload(action.event, jsonMap))
    }
}

/**
 * Returns actions in preloadIds order, then in each processor's init order, without removing
 * duplicates. Ids missing from deps are skipped silently. Guards are checked here against the
 * current data store and checked again when runInitActions runs.
 */
internal suspend fun ContextBase.getInitActions(
    preloadIds: List<String>,
    deps: Map<String, DCProcessorRaw>,
    from: String
): List<DCActionRaw> {
    return mutableListOf<DCActionRaw>().also { actions ->
        preloadIds.forEach { processorId ->
            deps[processorId]?.also { processor ->
                processor.init.ifEmpty {
                    logVerbose("$from no init")
                    // ifEmpty is inline, so this return moves on to the next preload id.
                    return@forEach
                }
                processor.init.forEachIndexed { _, actionName ->
                    if (processor.actions.isEmpty()) {
                        // Logged once per init name; the lookup below then finds nothing and the
                        // name is skipped.
                        logVerbose("$from runInitActions but no actions")
                    }
                    val actionRaw = processor.actions[actionName] ?: return@forEachIndexed

                    // 判斷有沒有guard
                    if (actionRaw.guard != null) {
                        val targetObj = JsonObject(mapOf("\$ds" to appGlobal.dataStoreV2.data))
                        val mapper = appGlobal.mapper
                        val guardResult = mapper.queriesToJsonElement(targetObj, actionRaw.guard)
                        if (guardResult is JsonPrimitive && guardResult.booleanOrNull != true) {
                            logVerbose("action was guarded! $actionRaw")
                            return@forEachIndexed
                        }
                    }
                    actions.add(actionRaw)
                }
            }
        }
    }
}

/**
 * Returns one Job per subscriber tag. A tag such as "p1_cart_ADD" or "p1_user.name_trigger" is
 * processorId plus the source plus the trigger or event. Jobs already in subscriberJobRefs are
 * reused, not relaunched. Jobs in subscriberJobRefs that match no current subscriber are left out
 * of the result. When deps is empty the result is empty, even if subscriberJobRefs holds jobs.
 */
internal fun ContextBase.getSubscriberMap(
    processorIds: List<String>,
    deps: Map<String, DCProcessorRaw>,
    subscriberJobRefs: Map<String, Job>,
    payloadKey: String? = null,
    scope: CoroutineScope,
    from: String,
    subscriberListenerInterceptor: ((DCActionRaw, EventPayload, MutableMap<String, JsonElement>, CoroutineScope) -> Unit)? = null
): Map<String, Job> {
    logVerbose("$from subscriberJobRefs.keys = ${subscriberJobRefs.keys}")
    val subscribeMap = mutableMapOf<String, Job>()
    // Keyed by tag, so two subscribers with the same tag in one processor keep only the last one.
    val subscribeDetails = mutableMapOf<String, SubscribeUnit>()
    if (deps.isEmpty()) {
        logVerbose("$from deps is empty")
        return subscribeMap
    }
    processorIds.forEach { processorId->
        val processor = deps[processorId]
        if (!checkProcessorConditions(processor, processorId, from)) return@forEach

        // The non-null assertion holds because checkProcessorConditions rejects a null processor.
        processor!!.subscribe.forEach { subscriber ->
            val joinTag = when (subscriber) {
                is Subscribe.SubscribeDataStore ->  "${processorId}_${subscriber.dataSource}_${subscriber.trigger}"
                is Subscribe.SubscribeEvent -> "${processorId}_${subscriber.channel}_${subscriber.event}"
            }

            if (subscriberJobRefs.containsKey(joinTag)) {
                subscriberJobRefs[joinTag]?.let { subscribeMap[joinTag] = it }
                logVerbose("$from subForEach@ subscriberJobRefs = $subscriberJobRefs")
            } else if (subscriber.trigger.isEmpty()) {
                logVerbose("$from subscriber receive event but no trigger")
            } else {
                logVerbose("$from before subscribeWithChannel key = $joinTag")
                when(subscriber) {
                    is Subscribe.SubscribeDataStore -> {
                        val listener = subscribeDataStoreListener(subscriber, processor)
                        // The data store unit runs its listener once per emission of subscribeV2.
                        // Its executeFun suspends for as long as the collection runs.
                        subscribeDetails[joinTag] = SubscribeUnit.SubscribeUnitDataStore(subscriber.dataSource, subscriber.guard) {
                            // 每次資料源有變動就觸發listener
                            appGlobal.dataStoreV2.subscribeV2(subscriber.dataSource).collect {
                                listener()
                            }
                        }
                    }
                    is Subscribe.SubscribeEvent -> {
                        val listener = subscribeEventListener(subscriber, processor, payloadKey, scope, subscriberListenerInterceptor)
                        // The channel and listener instance are kept so that cancellation can
                        // unsubscribe exactly this listener.
                        subscribeDetails[joinTag] = SubscribeUnit.SubscribeUnitEvent(subscriber.channel, listener) {
                            appGlobal.eventEmitter.subscribeWithChannel(subscriber.channel,
                                SubscribeOption(listOf(subscriber.event), joinTag), listener)
                        }
                    }
                }
            }
        }
    }
    subscribeDetails.forEach { subscribeDetail ->
        logVerbose("$from subscribeDetails.entries.forEach $subscribeDetail  subscribeDetails = hs = ${subscribeDetails.hashCode()}")
        // Each new unit gets its own Job in the caller's scope, so cancelling either the Job or
        // the scope stops it.
        scope.launch {
            when(subscribeDetail.value) {
                is SubscribeUnit.SubscribeUnitDataStore -> {
                    (subscribeDetail.value as SubscribeUnit.SubscribeUnitDataStore).executeFun()
                }
                is SubscribeUnit.SubscribeUnitEvent -> {
                    (subscribeDetail.value as SubscribeUnit.SubscribeUnitEvent).executeFun()
                }
            }
        }.apply {
            invokeOnCompletion { t ->
                logVerbose("$from invokeOnCompletion ${subscribeDetail.key}")
                // On the JVM the coroutines CancellationException is this Java class, so this
                // branch covers normal job cancellation. When the job completes normally or fails,
                // the log below runs and no unsubscribe call is made here. Data store units have
                // nothing to unsubscribe.
                if (t is CancellationException) {
                    logVerbose("$from exception is CancellationException $subscribeDetail")
                    (subscribeDetail.value as? SubscribeUnit.SubscribeUnitEvent)?.let {
                        appGlobal.eventEmitter.unsubscribeWithChannel(it.channel, it.listener)
                    }
                } else {
                    logVerbose("$from subscriber Job go wrong $t")
                }
            }
        }.also {
            subscribeMap[subscribeDetail.key] = it
        }
    }

    return subscribeMap
}

/**
 * Rejects a processor when it is missing, has no subscribers or has no actions. Each rejection is
 * logged and makes getSubscriberMap skip the processor.
 */
private fun checkProcessorConditions(
    processor: DCProcessorRaw?,
    processorId: String,
    from: String
): Boolean {
    if (processor == null) {
        logVerbose("$from processor[$processorId] not found")
        return false
    }
    if (processor.subscribe.isEmpty()) {
        logVerbose("$from processor[$processorId] no subscriber")
        return false
    }
    if (processor.actions.isEmpty()) {
        logVerbose("processor [$processorId] no actions")
        return false
    }
    return true
}

/**
 * Callers build the message string before the level check. Only the Logger call is skipped below
 * Verbose.
 */
// internal: DataStoreSubscriberCollector logs through it too.
internal fun logVerbose(message: String) {
    // The message is emitted only when the configured threshold value is at or below Verbose's
    // value.
    if (DCLogger._logLevelThreshold.value <= LogLevel.Verbose.value) {
        val text = "[KERNEL] $message"
        Logger.v { text }
    }
}

/**
 * The returned listener runs each trigger action in order for one event. With payloadKey, only
 * that event field is used, and only if it converts to a JSON object; otherwise an empty map is
 * used. For example, key "item" with payload {"item":{"id":3},"x":1} gives {"id":3}. Without
 * payloadKey, the whole payload is used. The final priority is static payload, then mapped values,
 * then event data, then "$parentId".
 */
private fun ContextBase.subscribeEventListener(
    subscriber: Subscribe,
    processor: DCProcessorRaw,
    payloadKey: String?,
    scope: CoroutineScope,
    subscriberListenerInterceptor: ((DCActionRaw, EventPayload, MutableMap<String, JsonElement>, CoroutineScope) -> Unit)? = null
): suspend (EventPayload) -> Unit = { publishPayload ->
    subscriber.trigger.forEachIndexed { index, actionName ->
        val actionRaw = processor.actions[actionName] ?: run {
            logVerbose("processorId trigger action is not found")
            return@forEachIndexed
        }

        // The guard is evaluated on every event against the current data store.
        if (!checkGuard(actionRaw)) {
            logVerbose("Subscriber subscribeEventListener (${id}) action was guarded!")
            return@forEachIndexed
        }

        val jsonMap = actionRaw.payload.toMutableMap()
        // subscribe的trigger會自動帶入當下event的payload
        // 預期: channel內的事件會帶入event(v)以及payload(Map<String,Any?>),所以{key: v}

        // 整理ds+pub的資料,optional: payloadKey
        val subscribePayload = payloadKey?.let {
            (publishPayload.payload[it]?.toJsonElement() as? JsonObject) ?: emptyMap()
        } ?: publishPayload.payload.mapValues { it.value.toJsonElement() }

        // 把其pub的資料跟ds本身的map起來: {key: {}}
        val targetObj = subscribePayload + mapOf("\$ds" to appGlobal.dataStoreV2.data)

        // 把actionRaw的payload和subscriber Data合併起來: {key: v, ...payload}
        if (!actionRaw.payloadMapping.isNullOrEmpty()) {
            val mapper = appGlobal.mapper
            // "$ds" is added after the event fields, so it replaces any event field with that
            // name.
            val targetJson = JsonObject(targetObj)
            val mappedResult = mapper.queriesToJsonElement(targetJson, actionRaw.payloadMapping)
            if (mappedResult == JsonNull) {
                logVerbose("subscriber trigger actionName[$actionName] mappedResult == null")
                // A JsonNull mapping result cancels only this trigger action; later triggers still
                // run.
                return@forEachIndexed
            }
            if (mappedResult is JsonObject)
                jsonMap.putAll(mappedResult)
        }

        // 保證pub的內容是最完整的,且有被JsonElement.serializer過
        jsonMap.putAll(subscribePayload)

        // 抽象: pub內容變成要帶入庫內的id
        addSystemPayload(jsonMap)

        if (subscriberListenerInterceptor == null) {
            appGlobal.eventEmitter.publish(actionRaw.channel, EventPayload(actionRaw.event, jsonMap))
        } else {
            // The interceptor replaces the publish step and receives the raw event, the built map
            // and the scope.
            subscriberListenerInterceptor(actionRaw, publishPayload, jsonMap, scope)
        }
    }
}

/**
 * Unlike the event listener, this one has no event data and applies no payloadMapping. Each data
 * store emission publishes each trigger's static payload, plus "$parentId" when that is flagged.
 */
private fun ContextBase.subscribeDataStoreListener(
    subscriber: Subscribe,
    processor: DCProcessorRaw
): suspend () -> Unit = {
    subscriber.trigger.forEachIndexed { _, actionName ->
        val actionRaw = processor.actions[actionName] ?: run {
            logVerbose("processorId trigger action is not found")
            return@forEachIndexed
        }
        if (!checkGuard(actionRaw)) {
            logVerbose("Subscriber subscribeDataStoreListener (${id}) action was guarded!")
            return@forEachIndexed
        }
        val jsonMap = actionRaw.payload.toMutableMap()

        // 抽象: pub內容變成要帶入庫內的id
        addSystemPayload(jsonMap)

        appGlobal.eventEmitter.publish(actionRaw.channel, EventPayload(actionRaw.event, jsonMap))
    }
}

// internal: spawnUnitResult (MachineUnit.kt) builds each unit's context with it.
internal fun getDataStoreHandlerContext(
    processorUnitSpec: DataStoreHandlerProcessorUnit,
    appGlobal: AppGlobal,
    id: String,
    processorChannelName: String
): DataStoreHandlerContext {
    // Each handler variant fills only its own event and after-event pair; the other bind
    // parameters take the constructor's defaults. As a when expression without else, it must cover
    // every handler subtype.
    return when(processorUnitSpec) {
        is DataStoreHandlerProcessorUnit.DataStoreDeleteDataHandler -> {
            DataStoreHandlerContext(
                id,
                appGlobal = appGlobal,
                processorChannelName = processorChannelName,
                bindDeleteDataEvent = processorUnitSpec.bindDeleteDataEvent,
                bindDeleteDataAfterEvent = processorUnitSpec.bindDeleteDataAfterEvent
            )
        }
        is DataStoreHandlerProcessorUnit.DataStoreEmptyDataHandler -> {
            DataStoreHandlerContext(
                id,
                appGlobal = appGlobal,
                processorChannelName = processorChannelName,
                bindEmptyDataEvent = processorUnitSpec.bindEmptyDataEvent,
                bindEmptyDataAfterEvent = processorUnitSpec.bindEmptyDataAfterEvent,
            )
        }
        is DataStoreHandlerProcessorUnit.DataStoreSetDataHandler -> {
            DataStoreHandlerContext(
                id,
                appGlobal = appGlobal,
                processorChannelName = processorChannelName,
                bindSetDataEvent = processorUnitSpec.bindSetDataEvent,
                bindSetDataAfterEvent = processorUnitSpec.bindSetDataAfterEvent
            )
        }

        is DataStoreHandlerProcessorUnit.DataStoreInsertArrayDataHandler -> {
            DataStoreHandlerContext(
                id,
                appGlobal = appGlobal,
                processorChannelName = processorChannelName,
                bindInsertArrayDataEvent = processorUnitSpec.bindInsertArrayDataEvent,
                bindInsertArrayDataAfterEvent = processorUnitSpec.bindInsertArrayDataAfterEvent,
            )
        }

        is DataStoreHandlerProcessorUnit.DataStorePushArrayDataHandler -> {
            DataStoreHandlerContext(
                id,
                appGlobal = appGlobal,
                processorChannelName = processorChannelName,
                bindPushArrayDataEvent = processorUnitSpec.bindPushArrayDataEvent,
                bindPushArrayDataAfterEvent = processorUnitSpec.bindPushArrayDataAfterEvent
            )
        }
    }
}

internal suspend fun ContextBase.spawnProcessorUnit(
    processorIds: List<String>,
    deps: Map<String, DCProcessorRaw>,
    targetId: String,
    unitRefs: Map<String, DCMachine<*, *, *>>,
    config: ExtensionConfig? = null,
    from: String
): List<MachineUnit> = coroutineScope {
    // coroutineScope makes this suspend until every unit finishes. If one unit throws, the others
    // are cancelled and the exception propagates.
    logVerbose("$from start spawnProcessorUnit")
    val result = processorIds.mapNotNull { processorId ->
        if (deps.isEmpty()) {
            logVerbose("has preload processor[$processorId], but deps is not found")
            return@mapNotNull null
        }
        val rawProcessor = deps[processorId] ?: run {
            return@mapNotNull null
        }
        val channelName = rawProcessor.channelName
        val curRootDataStorePath = rawProcessor.rootDataStorePath

        if (rawProcessor.units.isNotEmpty()) {
            rawProcessor.units.map { entry ->
                logVerbose("$from ${rawProcessor.units.entries} start spawnProcessorUnit")
                // The id uses rawProcessor.id, not the lookup key. For example, app id "app",
                // targetId "page1", processor "p1", unit "list" and from "init" give
                // "app.page1.p1.list_init".
                val unitId = appGlobal.id + "." + targetId + "." + rawProcessor.id + "." + entry.key + "_" + from
                // Every unit of every listed processor starts at once. spawnUnitResult receives
                // this context as its parent.
                async {
                    spawnUnitResult(entry.value, unitRefs, unitId, this@spawnProcessorUnit, channelName, curRootDataStorePath, config)
                }
            }
        } else {
            logVerbose("processor[${processorId}] no units")
            return@mapNotNull null
        }
    }.flatten().awaitAll().filterNotNull()
    logVerbose("$from spawnProcessorUnit end")
    result
}
