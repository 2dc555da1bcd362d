package com.garravio.sdk.wallet

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.torlanix.R
import com.torlanix.base.screenshotdetect.ScreenshotDetector

object DialogHelper {
    /** Shows [fragment] in the wallet; PopStackAndAdd first clears the pages shown before. */
    fun navigateTo(activity: FragmentActivity, fragment: Fragment, args: Bundle? = null, transitionMode: FragmentTransitionMode = FragmentTransitionMode.Add) {
        val fm = activity.supportFragmentManager
        if (transitionMode == FragmentTransitionMode.PopStackAndAdd) fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        if (args != null) fragment.arguments = args
        fm.beginTransaction().replace(R.id.content_fragment, fragment).addToBackStack(fragment.javaClass.simpleName).commit()
    }

    /** A cancelled dialog ends the wallet with Cancel; a confirmed one leaves the wallet as it is. */
    fun handleDialogResult(activity: Activity, value: WalletErrorCode, fragmentCleared: Boolean) {
        if (value != WalletErrorCode.Success || fragmentCleared) finishWithResult(activity, value)
    }

    /** Ends the wallet: RESULT_OK for Success, else RESULT_CANCELED, with the code's name. */
    fun finishWithResult(activity: Activity, code: WalletErrorCode) {
        activity.setResult(if (code == WalletErrorCode.Success) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().putExtra("walletResult", code.name))
        activity.finish()
    }

    fun formatErrorMessage(text: String, cause: WalletErrorCause?): String =
        cause?.let { listOfNotNull(text, it.message, it.code?.let { code -> "($code)" }).joinToString(" ") } ?: text

    fun showErrorDialog(activity: Activity, bodyText: String, positivePressed: () -> Unit) {
        AlertDialog.Builder(activity).setMessage(bodyText).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> positivePressed() }.show()
    }
}

object PermissionHelper {
    /** Android 14's permission to be told of screenshots; before it, the permission to see new images (Android 13's READ_MEDIA_IMAGES). */
    fun screenshotPermission(): String = when {
        Build.VERSION.SDK_INT >= 34 -> Manifest.permission.DETECT_SCREEN_CAPTURE
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Manifest.permission.READ_MEDIA_IMAGES
        else -> Manifest.permission.READ_EXTERNAL_STORAGE
    }
}

/** The warning laid over the wallet when a screenshot was taken. */
class ScreenshotAlertView(private val container: FrameLayout) {
    fun show() {
        if (container.childCount == 0) container.addView(TextView(container.context).apply { setText(R.string.wallet_screenshot_alert); setPadding(48, 48, 48, 48) })
        container.isVisible = true
        container.setOnClickListener { hide() }
    }

    fun hide() {
        container.isVisible = false
    }
}

/**
 * While a wallet page is shown, a screenshot shows the alert: Android 14 and later tell of it; before, a new
 * image in the media store is taken for one (ScreenshotDetector), each with its permission granted.
 */
class ScreenshotLifecycleCallbacks(private val activity: Activity, private val alertView: ScreenshotAlertView) : FragmentManager.FragmentLifecycleCallbacks() {
    private val callback: Any? = if (Build.VERSION.SDK_INT >= 34) Activity.ScreenCaptureCallback { alertView.show() } else null
    private val detector = ScreenshotDetector(activity) { alertView.show() }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        if (activity.checkSelfPermission(PermissionHelper.screenshotPermission()) != android.content.pm.PackageManager.PERMISSION_GRANTED) return
        if (Build.VERSION.SDK_INT >= 34) activity.registerScreenCaptureCallback(activity.mainExecutor, callback as Activity.ScreenCaptureCallback) else detector.start()
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        if (Build.VERSION.SDK_INT >= 34) runCatching { activity.unregisterScreenCaptureCallback(callback as Activity.ScreenCaptureCallback) } else detector.stop()
    }
}

/** Hides the shown wallet page while the window has lost focus (e.g. in the recent-apps list). */
class WalletFragmentLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
    private var shown: Fragment? = null

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        shown = f
    }

    fun onWindowFocusChanged(hasFocus: Boolean, activity: Activity) {
        shown?.view?.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
    }
}
