/*
 * rawValue holds each constant's GraphQL name, identical to its Kotlin name.
 */
package com.torlanix.graphql.api.type

/** GraphQL enum PriceDisplayType. */
enum class PriceDisplayType(val rawValue: String) {
    Price("Price"),
    PointPay("PointPay"),
}
