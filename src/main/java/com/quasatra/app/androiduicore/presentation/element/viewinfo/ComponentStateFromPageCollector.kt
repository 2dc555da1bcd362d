/*
 * Converts each state of a page-level component machine into a UI ComponentState for a downstream
 * collector. On each emission it takes the configured "_self" element model from the machine
 * context and applies its data mappings against the shared data store. It then overlays non-null
 * mapped properties on the configured ones by rebuilding the model through its primary
 * constructor. Only Ready and RefreshOnReady produce a ComponentState, assembled from the config,
 * its template and its processors; every other machine state emits null.
 */
package com.quasatra.app.androiduicore.presentation.element.viewinfo

import com.quasatra.app.androiduicore.presentation.element.utils.getMappedRuleResult
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentUIState
import com.quasatra.app.morpheus.DCConfigParserUtils
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.infra.component.ComponentContext
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.aggregate.DCProcessorRaw
import com.quasatra.app.morpheus.model.valueobject.ComponentElementModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

import kotlin.reflect.KProperty1
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.primaryConstructor

/**
 * elementIndex and dynList are typed Nothing?, so callers can only pass null and mapping runs
 * without any list context.
 */
class ComponentStateFromPageCollector<T>(
    private val collector: FlowCollector<ComponentState?>,
    private val componentMachine: ComponentMachine?,
    private val localAppGlobal: AppGlobal,
    private val elementIndex: Nothing?,
    private val dynList: Nothing?,
    private val parentComponentName: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast: a value that is not a machine ComponentState throws ClassCastException
        // here.
        val machineState = value as com.quasatra.app.morpheus.machine.infra.component.ComponentState
        val componentMachineLocal = componentMachine
        val component =
            (componentMachineLocal?.context as ComponentContext?)?.config
                ?.component?.data?.get("_self") as? ComponentElementModel

        // This yields null or JsonNull when no rule maps, and the merge then reproduces the
        // configured model. The !! lookups in the merge require every primary-constructor
        // parameter to be a declared property of ComponentElementModel.
        val mappedValue = getMappedRuleResult(
            matchedIdentifier = null,
            propertyName = "_self",
            jsonPathMapper = localAppGlobal.mapper,
            dataMappings = component?.dataMapping,
            elementIndex = elementIndex,
            dynList = dynList,
            identifierMappedDataStateV2 = localAppGlobal.dataStoreV2.data,
            null
        )

        // Merge the mapped model over the configured one; null properties keep the configured value.
        val newComponentElement = component?.let { model ->
            (mappedValue?.takeIf { it !is JsonNull }?.let { json.decodeFromJsonElement<ComponentElementModel>(it) }
                ?: model).let { newComponent ->
                ComponentElementModel::class.declaredMemberProperties.associateBy(KProperty1<ComponentElementModel, *>::name).let { propertiesByName ->
                    ComponentElementModel::class.primaryConstructor!!.let { cons ->
                        cons.callBy(cons.parameters.associateWith { param ->
                            propertiesByName[param.name]!!.let { property ->
                                property.get(newComponent) ?: property.get(model)
                            }
                        })
                    }
                }
            }
        } ?: component

        // Only the ready states carry the merged node. ExceedDepth becomes null and, like Failure
        // below, ends in an emitted null.
        when (machineState) {
            com.quasatra.app.morpheus.machine.infra.component.ComponentState.Checking,
            com.quasatra.app.morpheus.machine.infra.component.ComponentState.Fetching,
            com.quasatra.app.morpheus.machine.infra.component.ComponentState.Initializing -> ComponentUIState.Processing
            is com.quasatra.app.morpheus.machine.infra.component.ComponentState.Failure ->
                ComponentUIState.Failure(machineState.errorInfo)
            com.quasatra.app.morpheus.machine.infra.component.ComponentState.RefreshOnReady,
            com.quasatra.app.morpheus.machine.infra.component.ComponentState.Ready -> ComponentUIState.Success(
                context = componentMachineLocal?.context as ComponentContext?,
                parentComponentNameSpace = parentComponentName,
                componentNode = newComponentElement
            )

            com.quasatra.app.morpheus.machine.infra.component.ComponentState.ExceedDepth -> null
        }?.let { componentUIState ->
            when (componentUIState) {
                is ComponentUIState.Failure -> null
                is ComponentUIState.Success -> {
                    val componentContext = componentUIState.context

                    val config = componentContext?.config
                    // An empty templateId is still passed to the template lookup. Template parts
                    // it does not return default to empty maps and to one empty area row.
                    val templateId =
                        config?.component?.templateId ?: ""
                    val templateConfig = DCConfigParserUtils.getTemplateByComponentConfig(
                        templateId,
                        config
                    )

                    // The key format is channelName + "." + action key, so "search" and "submit"
                    // give "search.submit". Unknown or non-processor deps and null action values
                    // are skipped, and a later duplicate key overwrites an earlier one.
                    val eventActionMap = config?.component?.processorIds?.let {
                        it.mapNotNull { id ->
                            (config.deps[id] as? DCProcessorRaw)
                        }.flatMap { processor ->
                            processor.actions.mapNotNull {
                                processor.channelName + "." + it.key to (it.value
                                    ?: return@mapNotNull null)
                            }
                        }
                    }?.toMap() ?: emptyMap()

                    // With an empty parent the namespace is only the component name. Otherwise the
                    // names are dot-joined, so "home" and "banner" give "home.banner", and a null
                    // name leaves "home".
                    val namespace = componentUIState.parentComponentNameSpace.let { pNamespace ->
                        if (pNamespace.isEmpty()) config?.component?.name
                            ?: "" else listOfNotNull(
                            pNamespace, config?.component?.name
                        ).joinToString(".")
                    }
                    // Event, payload, href and visibility fields are read from the merged model,
                    // so mapped non-null values win over the configured ones.
                    ComponentState(
                        parentId = (componentUIState.context)?.id ?: "",
                        componentName = config?.component?.name ?: "",
                        id = config?.component?.id ?: "",
                        name = namespace,
                        clickEvents = newComponentElement?.clickEvents,
                        actionPayload = newComponentElement?.actionPayload,
                        hrefValue = newComponentElement?.hrefValue,
                        visible = newComponentElement?.visible,
                        componentType = templateId,
                        dataMapping = config?.component?.data ?: emptyMap(),
                        configProperties = config?.component?.properties
                            ?: emptyMap(),
                        areasTemplate = templateConfig?.areasTemplate ?: listOf(emptyList()),
                        areaConfig = templateConfig?.area ?: emptyMap(),
                        rawStyles = templateConfig?.style ?: emptyMap(),
                        rawContent = templateConfig?.content ?: emptyMap(),
                        channelName = config?.component?.channelName,
                        eventActionMap = eventActionMap,
                        selfStyle = templateConfig?.style?.get("_self"),
                        context = componentUIState.context
                    ).let {
                        collector.emit(it)
                    }
                }
                // Processing emits null instead of being skipped, so each transient machine state
                // still reaches the collector.
                ComponentUIState.Processing -> collector.emit(null)
            }
        } ?: collector.emit(null)
    }
}
