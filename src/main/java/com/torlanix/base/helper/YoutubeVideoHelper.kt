package com.torlanix.base.helper

/** Turns what the pager gives (a YouTube URL or a bare video id) into a playable URL; null when empty. */
class YoutubeVideoHelper(private val youtube: String) {
    val videoUrl: String?
        get() = when {
            youtube.isBlank() -> null
            youtube.startsWith("http") -> youtube
            youtube.startsWith("//") -> "https:$youtube"
            else -> "https://www.youtube.com/watch?v=$youtube"
        }
}
