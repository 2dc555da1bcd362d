package com.torlanix.base.utils.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** Shadow levels for bars, in dp. */
enum class Elevation(val dp: Float) {
    LevelZero(0f),
    LevelOne(4f),

    /** Leaves a bar's elevation as it is. */
    DontChange(-1f);

    companion object {
        /** Gives the activity's action bar this elevation; nothing when it has no action bar. */
        @JvmStatic
        fun elevate(activity: AppCompatActivity, elevation: Elevation) {
            if (elevation == DontChange) return
            activity.supportActionBar?.elevation = elevation.dp * activity.resources.displayMetrics.density
        }

        /** Gives a bar view (tab strip, header) this elevation. */
        @JvmStatic
        fun elevate(view: View, elevation: Elevation) {
            if (elevation == DontChange) return
            view.elevation = elevation.dp * view.resources.displayMetrics.density
        }
    }
}
