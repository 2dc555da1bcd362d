package com.torlanix.data.model.memberzone.custom

/** A member-zone component named by its serialized componentType string. */
interface ComponentType {
    val value: String

    companion object {
        /** The entry of [entries] whose value is [componentType]; null for a missing or unknown one. */
        fun <T : ComponentType> from(componentType: String?, entries: List<T>): T? = entries.firstOrNull { it.value == componentType }
    }
}
