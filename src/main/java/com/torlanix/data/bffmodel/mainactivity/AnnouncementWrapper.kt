package com.torlanix.data.bffmodel.mainactivity

/** The announcements for this app version, and the force-logout entries for the current member. */
data class AnnouncementWrapper(
    val announcements: List<Announcement>,
    val forceLogoutList: List<ForceLogout>,
)

/** type: 101 forced update, 103 optional update, 105 close app, 201 notice. */
data class Announcement(val id: Long, val type: Int, val message: String)

data class ForceLogout(val id: Long, val message: String)
