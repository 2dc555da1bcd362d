package com.torlanix.base.data.enumator

/** The kind of info-module content a detail page shows, as links and the API name it. */
enum class TargetType {
    Article,
    Album,
    Video;

    companion object {
        /** The type named [name] (any case), or null for none of them. */
        @JvmStatic
        fun from(name: String?): TargetType? = entries.firstOrNull { it.name.equals(name, true) }
    }
}
