package com.quasatra.app.morpheus.machine.infra.scaffoldItem

import com.quasatra.app.morpheus.core.AppGlobal

/** What a scaffold item's content id names: the tag of a page, or a component. */
enum class ContentIdType {
    PageTag,
    Component;

    companion object {
        /** The type named in a scaffold config ("PageTag", "pageTag", "Component"); a page tag otherwise. */
        fun from(type: String): ContentIdType = entries.firstOrNull { it.name.equals(type, ignoreCase = true) } ?: PageTag
    }
}

/** One item of a scaffold (a page body, app bar, drawer, dialog, ...): its key and what it shows. */
data class ScaffoldItemContext(
    val id: String,
    val appGlobal: AppGlobal,
    val contentIdType: ContentIdType,
    val contentId: String,
)

/** The engine's handle on one scaffold item; the renderer draws the content its context names. */
class ScaffoldItemMachine private constructor(val context: ScaffoldItemContext) {
    companion object {
        suspend fun create(context: ScaffoldItemContext): ScaffoldItemMachine = ScaffoldItemMachine(context)
    }
}
