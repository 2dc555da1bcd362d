package com.torlanix.welcomepage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.torlanix.base.router.args.MainActivityArgs

/**
 * Hands the launch on to the main screen: marked as coming from the welcome page, with the
 * home-screen widget's action and the deep link (as data) when there is one, then closes the
 * welcome page. The custom UI's landing title, image and subtitle are not passed on: the main
 * screen reads none of them.
 */
class WelcomePageIntentProcessor(
    private val activity: Activity,
    private val deepLink: String?,
    title: String?,
    imageUrl: String?,
    subtitle: String?,
) {
    fun process() {
        // The main page as start page (MainActivityArgs, as the hibernation reminder's tap brings it):
        // the reminder's bare app-link URL only brought the app up and is not opened. The welcome page
        // is exported, so a start page naming any other screen is not taken.
        val toMainPage = activity.intent?.extras?.let { MainActivityArgs.fromBundle(it).startPage }?.name == MAIN_ACTIVITY
        val intent = Intent().setClassName(activity, MAIN_ACTIVITY)
            .putExtra(EXTRA_FROM_WELCOME_PAGE, true)
        activity.intent?.getStringExtra(EXTRA_WIDGET_ACTION)?.let { intent.putExtra(EXTRA_WIDGET_ACTION, it) }
        if (!toMainPage && !deepLink.isNullOrEmpty()) intent.data = Uri.parse(deepLink)
        activity.startActivity(intent)
        activity.finish()
    }

    private companion object {
        const val MAIN_ACTIVITY = "com.torlanix.MainActivity"
        const val EXTRA_FROM_WELCOME_PAGE = "com.torlanix.welcomepageactivity.from.welcomepage"
        const val EXTRA_WIDGET_ACTION = "com.torlanix.welcomepageactivity.widget.action"
    }
}
