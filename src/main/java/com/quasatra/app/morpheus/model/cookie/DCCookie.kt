package com.quasatra.app.morpheus.model.cookie

/** A host-app cookie the design-cloud client sends to one domain. */
data class DCCookie(
    val name: String,
    val value: String,
    val domain: String,
)
