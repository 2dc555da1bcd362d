package com.torlanix.o2oshop

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.SupportMapFragment

/** A Google map screen that titles its activity's action bar. */
open class ActionBarMapFragment : SupportMapFragment() {
    fun setTitleResource(@StringRes titleId: Int) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(titleId)
    }
}
