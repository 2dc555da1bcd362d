package com.torlanix.module.login.manager

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.TorlaNixApp
import com.torlanix.module.login.R

/**
 * The toolbar of the login screen that is open: the app's action bar, or none when the shop's own
 * toolbar (in its sign-in page) takes its place.
 */
class ToolbarManager private constructor() {
    private val actionBar: ActionBar?
        get() = (TorlaNixApp.getInstance().currentActivity as? AppCompatActivity)?.supportActionBar

    fun showCustomToolbar() {
        actionBar?.hide()
    }

    fun showDefaultToolbar() {
        actionBar?.show()
    }

    fun updateTitle() {
        actionBar?.setTitle(R.string.login_title)
    }

    /** The back arrow, which leaves the login step. */
    fun updateNavigationIcon() {
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    companion object {
        private val instance = ToolbarManager()

        @JvmStatic
        fun getInstance(): ToolbarManager = instance
    }
}
