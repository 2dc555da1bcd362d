/*
 * Maps raw strings, including GraphQL enum raw values, to the matching PriceDisplayType entry,
 * defaulting to Price when none matches.
 */
package com.torlanix.data.model.salepage

import com.torlanix.core.model.salepage.PriceDisplayType

fun fromString(string: String?) = PriceDisplayType.entries.find { value ->
    value.raw == string
} ?: PriceDisplayType.Price

fun com.torlanix.graphql.api.type.PriceDisplayType?.toPriceDisplayType(): PriceDisplayType =
    fromString(this?.rawValue)
