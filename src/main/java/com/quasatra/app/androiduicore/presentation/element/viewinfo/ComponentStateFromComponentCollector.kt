/*
 * Turns each state of a component machine nested in a parent component into a UI-facing
 * ComponentState and passes it to a downstream collector. On every emission, emit reads the
 * machine's configured "_self" element model and runs its data mappings through
 * getMappedRuleResult, using the shared data store and the dynamic list entry. It then overlays
 * the mapped result onto the configured model. The machine state decides the outcome: only Ready
 * and RefreshOnReady build a ComponentState from the context config, its template and its
 * processors, and every other state emits null.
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
import kotlinx.serialization.json.encodeToJsonElement

import kotlin.reflect.KProperty1
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.primaryConstructor

/**
 * Wraps a downstream sink for one collection; the machine's context supplies all config, dynList
 * and elementIndex feed the data mapping, and parentComponentName seeds the dotted namespace.
 */
class ComponentStateFromComponentCollector<T>(
    private val collector: FlowCollector<ComponentState?>,
    private val componentMachine: ComponentMachine?,
    private val localAppGlobal: AppGlobal,
    private val dynList: List<Any>?,
    private val elementIndex: Int?,
    private val parentComponentName: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast: the upstream flow must carry machine ComponentState values, otherwise
        // this throws ClassCastException.
        val machineState = value as com.quasatra.app.morpheus.machine.infra.component.ComponentState
        val componentMachineLocal = componentMachine
        // This is null when there is no machine, no config component or no "_self" entry, or when
        // that entry is not a ComponentElementModel. A non-null context that is not a
        // ComponentContext still throws at the cast.
        val component =
            (componentMachineLocal?.context as ComponentContext?)?.config
                ?.component?.data?.get("_self") as? ComponentElementModel

        // The result is null or JsonNull when nothing maps, and the merge then rebuilds the
        // configured model unchanged. A mapped value that cannot decode as ComponentElementModel
        // makes decodeFromJsonElement throw.
        val mappedValue = getMappedRuleResult(
            matchedIdentifier = null,
            propertyName = "_self",
            jsonPathMapper = localAppGlobal.mapper,
            dataMappings = component?.dataMapping,
            elementIndex = elementIndex,
            dynList = dynList?.map {
                // Each list item is serialized to a JsonElement before being handed to the mapper
                // together with elementIndex.
                json.encodeToJsonElement<Any>(it)
            },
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

        // Checking, Fetching and Initializing map to Processing, and Failure keeps its error info.
        // ExceedDepth yields null, which the trailing elvis turns into an emitted null.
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
                componentNode = newComponentElement ?: component
            )

            com.quasatra.app.morpheus.machine.infra.component.ComponentState.ExceedDepth -> null
        }?.let { componentUIState ->
            when (componentUIState) {
                is ComponentUIState.Failure -> null
                is ComponentUIState.Success -> {
                    val componentContext = componentUIState.context

                    val config = componentContext?.config
                    // A missing template id becomes the empty string. Template parts the lookup
                    // does not supply fall back to empty maps or to a single empty area row below.
                    val templateId =
                        config?.component?.templateId ?: ""
                    val templateConfig = DCConfigParserUtils.getTemplateByComponentConfig(
                        templateId,
                        config
                    )

                    // Maps "channel.action" to the action value; for example, channelName "cart"
                    // with action "add" gives the key "cart.add". Ids missing from deps or not a
                    // DCProcessorRaw are skipped, and actions with null values are dropped. On
                    // duplicate keys toMap keeps the last one, and the map is empty without
                    // processorIds.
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

                    // An empty parent gives only the component name, or "" when that is null.
                    // Otherwise the names are dot-joined: "page.list" and "item" give
                    // "page.list.item", and a null name leaves "page.list".
                    val namespace = componentUIState.parentComponentNameSpace.let { pNamespace ->
                        if (pNamespace.isEmpty()) config?.component?.name
                            ?: "" else listOfNotNull(
                            pNamespace, config?.component?.name
                        ).joinToString(".")
                    }
                    // Event, payload, href and visibility come from the merged node, so non-null
                    // mapped values override the configured ones.
                    ComponentState(
                        parentId = (componentUIState.context)?.id ?: "",
                        componentName = config?.component?.name ?: "",
                        id = config?.component?.id ?: "",
                        name = namespace,
                        clickEvents = componentUIState.componentNode?.clickEvents,
                        actionPayload = componentUIState.componentNode?.actionPayload,
                        hrefValue = componentUIState.componentNode?.hrefValue,
                        visible = componentUIState.componentNode?.visible,
                        componentType = templateId ,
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
                        context = componentUIState.context,
                        componentNode = componentUIState.componentNode
                    ).let {
                        collector.emit(it)
                    }
                }
                // Failure (already turned into null above) and Processing both emit null, so every
                // non-ready state still reaches the collector.
                ComponentUIState.Processing -> collector.emit(null)
            }
        } ?: collector.emit(null)
    }
}
