/*
 * Enumerates prompt types; from matches a string exactly against each type and returns Unknown
 * when none match.
 */
package com.torlanix.ecoupon

enum class AppDrawOutPromptType(val type: String) {
    UseDefault("UseDefault"),
    UseTicketDisplayText("UseTicketDisplayText"),
    Unknown("Unknown");

    companion object {
        fun from(value: String): AppDrawOutPromptType {
            return values().firstOrNull { it.type == value } ?: Unknown
        }
    }
}
