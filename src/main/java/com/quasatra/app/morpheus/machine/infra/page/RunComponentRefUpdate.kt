/*
 * Builds or reuses a component machine for each component of a page and collects them in
 * componentMap, keyed by "<page context id>.<component id>". Machines already held in
 * context.componentRefs are copied over as they are. For the rest, the component's raw dep and its
 * template and processor deps are looked up in config.deps, wrapped in a read-component-related
 * payload and passed to genComponentMachine.
 */
package com.quasatra.app.morpheus.machine.infra.page

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity

import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.misc.serializetion.Dep
import com.quasatra.app.morpheus.misc.serializetion.getDep
import com.quasatra.app.morpheus.model.aggregate.Component
import com.quasatra.app.morpheus.model.aggregate.DCComponentRaw
import com.quasatra.app.morpheus.model.aggregate.DCProcessorRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import com.quasatra.app.morpheus.model.aggregate.DCTemplateRaw

// Verbose log through Kermit, gated by the DCLogger threshold; the message is only built when it passes.
private inline fun logv(message: () -> String) {
    val level = LogLevel.Verbose
    if (DCLogger._logLevelThreshold.value <= level.value) {
        val text = message()
        val severity = Severity.Verbose
        val tag = Logger.tag
        // Second gate is Kermit's own minSeverity, so the text may already be built and still be
        // dropped here.
        if (Logger.config.minSeverity <= severity) {
            Logger.processLog(severity, tag, null, text)
        }
    }
}

internal suspend fun PageStateMachine.runComponentRefUpdate(
    components: Map<String, Component>,
    relatedConfig: PageConfig,
    componentMap: MutableMap<String, ComponentMachine>,
) {
    val config = relatedConfig

    for (component in components) {
        val componentId = component.value.id

        // Invisibility is only logged, and invisible components still get machines.
        if (!component.value.visible) {
            logv { "[KERNEL] page SM componentId = $componentId is invisible" }
        }

        // For example, page id "p1" and component "c3" give "p1.c3", the key used in both
        // componentRefs and componentMap.
        val machineName = "${this.context.id}.$componentId"

        if (this.context.componentRefs.containsKey(machineName)) {
            logv { "[KERNEL] page SM @$componentId have been generated" }
            // A key mapped to null still counts as present, so the component is skipped with no
            // componentMap entry.
            this.context.componentRefs[machineName]?.let { componentMap[machineName] = it }
            continue
        }

        // With null or empty deps, each component not already cached is only logged.
        if (config.deps != null && config.deps.isNotEmpty()) {

            // A dep of any other type fails this cast with ClassCastException.
            val dep = config.deps.getDep(componentId) as DCComponentRaw?

            if (dep == null || dep.templateId.isEmpty()) {
                continue
            }

            val deps = mutableMapOf<String, Dep>()

            if (config.deps != null) {
                // A missing template is left out of the map, and the payload is still built.
                config.deps.getDep(dep.templateId)?.let {
                    deps[dep.templateId] = it as DCTemplateRaw
                }
            }

            dep.processorIds.forEach { processorId ->
                if (config.deps != null && config.deps.isNotEmpty()) {
                    // Processor ids not found are dropped, and a repeated id overwrites the same
                    // key.
                    config.deps.getDep(processorId)?.let {
                        deps[processorId] = it as DCProcessorRaw
                    }
                }
            }

            val json = DCReadComponentRelatedTypeRaw(
                "https://schema.example/schema/2023-06/aggregate/api/response/read-component-related",
                dep,
                deps
            )

            logv { "[KERNEL] page SM updateComponentRefs start genComponentProcessor" }
            val processor = genComponentMachine(machineName, json, componentId)
            logv { "[KERNEL] page SM updateComponentRefs end genComponentProcessor" }

            // Replaces any entry already under this key.
            componentMap[machineName] = processor

        } else {
            logv { "[KERNEL] page SM @$componentId deps is null" }
        }
    }
}
