/*
 * rawValue holds each constant's GraphQL name, identical to its Kotlin name.
 */
package com.torlanix.graphql.api.type

/** GraphQL enum SalePageGroupIconStyle. */
enum class SalePageGroupIconStyle(val rawValue: String) {
    Circle("Circle"),
    Square("Square"),
}
