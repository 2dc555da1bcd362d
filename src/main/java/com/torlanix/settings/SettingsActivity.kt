package com.torlanix.settings

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.R

/** Hosts the settings screen (SettingsFragment). */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.setting_container })
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.setting_container, SettingsFragment()).commit()
    }
}
