package com.quasatra.app.morpheus.machine.infra.component

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw

/** A component of a page: its key ("<page id>.<component id>"), the page's key as parent, and its definition with template and processors. */
data class ComponentContext(
    override val id: String,
    override val appGlobal: AppGlobal,
    override val parent: String?,
    val componentId: String,
    val related: DCReadComponentRelatedTypeRaw,
) : ContextBase

/** The engine's handle on one component of a page; the renderer draws the component its context names. */
class ComponentMachine(val context: ContextBase)
