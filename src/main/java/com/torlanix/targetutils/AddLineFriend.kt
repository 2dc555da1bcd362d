package com.torlanix.targetutils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log

/** A LINE link (add the shop's official account as a friend): opened in the LINE app or browser. */
class AddLineFriend(private val url: String) {
    fun launch(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.e("AddLineFriend", "nothing opens $url", e)
        }
    }
}
