package com.torlanix.base.views.appcompat

import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.base.utils.ui.CmsColor

/**
 * Puts a title, a layout or a given view into the action bar as its custom view. The caller sets
 * ActionBar.DISPLAY_SHOW_CUSTOM first. Nothing happens when the activity has no action bar.
 */
class ActionBarModeHandler {

    fun showTitle(title: String, activity: AppCompatActivity) {
        val textView = TextView(activity).apply {
            text = title
            textSize = 18f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(CmsColor.getInstance().getToolbarIconColor())
        }
        showCustomView(textView, activity, Gravity.START or Gravity.CENTER_VERTICAL)
    }

    fun showLayout(activity: AppCompatActivity, @LayoutRes layoutResource: Int) {
        showCustomView(LayoutInflater.from(activity).inflate(layoutResource, null), activity, Gravity.START or Gravity.CENTER_VERTICAL)
    }

    /** gravity: a Gravity value for the view inside the bar (3 is Gravity.LEFT). */
    fun showCustomView(view: View, activity: AppCompatActivity, gravity: Int) {
        activity.supportActionBar?.setCustomView(
            view,
            ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity)
        )
    }

    fun showCustomViewMatchParent(view: View, activity: AppCompatActivity) {
        activity.supportActionBar?.setCustomView(
            view,
            ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }
}
