package com.torlanix.nineyirouter.utils

import java.util.regex.Matcher

object UrlPathHelper {
    /** The value of the named group [key] in the matched URL; null when the pattern has no such group or does not match. */
    fun findGroupValue(matcher: Matcher, key: String): String? = try {
        if (matcher.matches()) matcher.group(key) else null
    } catch (e: IllegalArgumentException) {
        null
    }

    /** The path segment after [segment] in the matched URL (e.g. the id after "salepage"), or null. */
    fun segmentAfter(matcher: Matcher?, segment: String): String? {
        if (matcher == null || !matcher.matches()) return null
        val path = matcher.group().substringBefore('?').substringBefore('#').split('/')
        val index = path.indexOfLast { it.equals(segment, true) }
        return path.getOrNull(index + 1)?.takeIf { index >= 0 && it.isNotEmpty() }
    }
}
