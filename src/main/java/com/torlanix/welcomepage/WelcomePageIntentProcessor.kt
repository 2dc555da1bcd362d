package com.torlanix.welcomepage

import android.app.Activity
import android.content.Intent
import android.net.Uri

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
        val intent = Intent().setClassName(activity, MAIN_ACTIVITY)
            .putExtra(EXTRA_FROM_WELCOME_PAGE, true)
        activity.intent?.getStringExtra(EXTRA_WIDGET_ACTION)?.let { intent.putExtra(EXTRA_WIDGET_ACTION, it) }
        if (!deepLink.isNullOrEmpty()) intent.data = Uri.parse(deepLink)
        activity.startActivity(intent)
        activity.finish()
    }

    private companion object {
        const val MAIN_ACTIVITY = "com.torlanix.MainActivity"
        const val EXTRA_FROM_WELCOME_PAGE = "com.torlanix.welcomepageactivity.from.welcomepage"
        const val EXTRA_WIDGET_ACTION = "com.torlanix.welcomepageactivity.widget.action"
    }
}
