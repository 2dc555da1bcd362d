package com.torlanix.core.model.bffmodel.scalar

/** A sale page's custom fields (the GraphQL Metafields scalar), by field key. */
data class MetaFieldModel(val fields: Map<String, Any?> = mapOf())
