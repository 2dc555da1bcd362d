package com.torlanix.settings

import androidx.fragment.app.Fragment
import com.torlanix.activity.NyBaseContentFragmentActivity

/** Hosts the settings screen (SettingsFragment) under the app's toolbar, which shows its title. */
class SettingsActivity : NyBaseContentFragmentActivity() {
    override fun createContentFragment(): Fragment = SettingsFragment()
}
