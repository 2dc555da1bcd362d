package com.torlanix.announcement

import android.content.Context
import com.torlanix.data.bffmodel.mainactivity.Announcement
import com.torlanix.mainactivity.MainActivityActionController

/**
 * Picks the announcement to show and hands it to the action controller. Forced update (101) and
 * close app (105) show on every start; the other types show once per announcement id.
 */
class AnnouncementHelper(
    context: Context,
    private val actionController: MainActivityActionController,
    private val onChecked: (hasAnnouncement: Boolean) -> Unit,
) {
    private val prefs = AnnouncementSharedPreferencesHelper(context)

    /** The first announcement from [index] on that is due is queued; onChecked tells whether there was one. */
    fun showAnnouncement(announcements: List<Announcement>, index: Int) {
        val announcement = announcements.drop(index).firstOrNull { it.type in ALWAYS_SHOWN || !prefs.isShown(it.id) }
        if (announcement != null) {
            prefs.setShown(announcement.id)
            actionController.setAnnouncement(announcement.type, announcement.message)
        }
        onChecked(announcement != null)
    }

    private companion object {
        val ALWAYS_SHOWN = setOf(101, 105)
    }
}
