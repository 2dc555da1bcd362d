package com.torlanix.base.utils.ui

import androidx.appcompat.app.AppCompatActivity

/** Shadow levels for bars, in dp. */
enum class Elevation(val dp: Float) {
    LevelOne(4f);

    companion object {
        /** Gives the activity's action bar this elevation; nothing when it has no action bar. */
        @JvmStatic
        fun elevate(activity: AppCompatActivity, elevation: Elevation) {
            activity.supportActionBar?.elevation = elevation.dp * activity.resources.displayMetrics.density
        }
    }
}
