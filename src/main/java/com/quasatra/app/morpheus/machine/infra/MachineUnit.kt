package com.quasatra.app.morpheus.machine.infra

import com.quasatra.app.morpheus.ExtensionConfig
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.machine.processorunit.datastorehandler.DataStoreHandlerMachine
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.valueobject.processorunit.DataStoreHandlerProcessorUnit

/** A processor unit's machine under its unit id. */
data class MachineUnit(val id: String, val machine: DCMachine<*, *, *>)

/** One subscription of a processor, run by executeFun until its job is cancelled. */
sealed class SubscribeUnit {
    data class SubscribeUnitDataStore(val dataSource: String, val guard: List<String>?, val executeFun: suspend () -> Unit) : SubscribeUnit()
    data class SubscribeUnitEvent(val channel: String, val listener: suspend (EventPayload) -> Unit, val executeFun: suspend () -> Unit) : SubscribeUnit()
}

/**
 * The machine of one processor unit: the one in unitRefs under unitId, else a new data-store handler
 * that listens on the processor's channel and works under its root path.
 */
internal fun spawnUnitResult(
    unit: DataStoreHandlerProcessorUnit,
    unitRefs: Map<String, DCMachine<*, *, *>>,
    unitId: String,
    parent: ContextBase,
    channelName: String,
    rootDataStorePath: String?,
    config: ExtensionConfig?,
): MachineUnit? {
    unitRefs[unitId]?.let { return MachineUnit(unitId, it) }
    val context = getDataStoreHandlerContext(unit, parent.appGlobal, unitId, channelName)
        .copy(rootDataStorePath = rootDataStorePath, parent = parent.id)
    val machine = DataStoreHandlerMachine(context)
    machine.setupEventSubscriber(parent.appGlobal.eventEmitter, channelName)
    return MachineUnit(unitId, machine)
}
