package com.quasatra.app.morpheus.forceWebView

/** A dotted app version, e.g. "2.31.0"; missing parts count as 0. */
data class ECAppVersion(val parts: List<Int>) : Comparable<ECAppVersion> {
    override fun compareTo(other: ECAppVersion): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val diff = parts.getOrElse(i) { 0 } - other.parts.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }
}

/** Null unless every dot-separated part is a number; a suffix after "-" or " " is ignored ("2.3.0-beta"). */
fun parseVersion(version: String): ECAppVersion? {
    val core = version.trim().substringBefore('-').substringBefore(' ')
    if (core.isEmpty()) return null
    val parts = core.split('.').map { it.toIntOrNull() ?: return null }
    return ECAppVersion(parts)
}

/**
 * One rule: an operator (>=, <=, >, <, ==, =, !=; none means ==) and a version. A rule that does
 * not parse (e.g. "") matches nothing.
 */
fun parseECAppVersionRule(rule: String, target: ECAppVersion): Boolean {
    val text = rule.trim()
    val operator = listOf(">=", "<=", "==", "!=", ">", "<", "=").firstOrNull { text.startsWith(it) } ?: ""
    val version = parseVersion(text.removePrefix(operator)) ?: return false
    val diff = target.compareTo(version)
    return when (operator) {
        ">=" -> diff >= 0
        "<=" -> diff <= 0
        ">" -> diff > 0
        "<" -> diff < 0
        "!=" -> diff != 0
        else -> diff == 0
    }
}
