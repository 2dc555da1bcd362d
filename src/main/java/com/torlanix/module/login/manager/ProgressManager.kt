package com.torlanix.module.login.manager

import android.view.View
import java.lang.ref.WeakReference

/** Shows and hides the loading view of the login screen that is open (LoginMainActivity sets it). */
class ProgressManager private constructor() {
    private var progressView: WeakReference<View>? = null

    fun setProgressView(view: View) {
        progressView = WeakReference(view)
    }

    fun show() {
        progressView?.get()?.visibility = View.VISIBLE
    }

    fun dismiss() {
        progressView?.get()?.visibility = View.GONE
    }

    companion object {
        private val instance = ProgressManager()

        @JvmStatic
        fun getInstance(): ProgressManager = instance
    }
}
