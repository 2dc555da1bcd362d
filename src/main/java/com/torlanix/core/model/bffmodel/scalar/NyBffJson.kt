package com.torlanix.core.model.bffmodel.scalar

/** A JSON value of the BFF's GraphQL JSON scalar, as parsed: maps, lists, strings, numbers, booleans or null. */
data class NyBffJson(val raw: Any?)
