package com.torlanix.memberzone.accountbinding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hosts the account binding screen (the web container hosts only web pages). */
class AccountBindingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, AccountBindingFragment()).commitNow()
        }
    }
}
