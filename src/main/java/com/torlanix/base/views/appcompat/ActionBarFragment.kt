package com.torlanix.base.views.appcompat

import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.torlanix.activity.NyActionBarActivity
import com.torlanix.base.provider.analytics.AnalyticsProvider
import com.torlanix.base.utils.ui.Elevation

/**
 * Base for fragments that drive their activity's action bar: its elevation while they are
 * resumed, a custom view in it, and the screen name they report.
 */
open class ActionBarFragment : Fragment() {

    /** The action bar's elevation while this fragment is resumed (as RetrofitActivity.getElevation). */
    open fun getElevation(): Elevation = Elevation.LevelOne

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.let { Elevation.elevate(it, getElevation()) }
    }

    /** Shows the view across the whole action bar; nothing when the activity has none. */
    fun setActionBarCustomView(view: View?) {
        val activity = activity as? AppCompatActivity ?: return
        val bar = activity.supportActionBar ?: return
        if (view == null) return
        if (activity is NyActionBarActivity) return activity.setActionBarWithCustomViewMatchParent(view)
        bar.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        ActionBarModeHandler().showCustomViewMatchParent(view, activity)
    }

    /** The title goes to the host's own title (its custom action bar view) where it has one; nothing without a bar. */
    fun setActionBarTitle(title: String?) {
        val host = activity as? AppCompatActivity ?: return
        val bar = host.supportActionBar ?: return
        if (host is IActionBarFragment) host.setActionBarTitle(title.orEmpty()) else bar.title = title
    }

    fun setActionBarTitle(@androidx.annotation.StringRes titleId: Int) {
        val host = activity as? AppCompatActivity
        if (host is IActionBarFragment && host.supportActionBar != null) host.setActionBarTitleResource(titleId)
        else setActionBarTitle(getString(titleId))
    }

    open fun setTitle(title: String) = setActionBarTitle(title)

    /** The action bar's title while this fragment shows. */
    var torlanixTitle: String? = null
        set(value) {
            field = value
            setActionBarTitle(value)
        }

    fun trackScreenName(screenName: String) {
        AnalyticsProvider.getInstance().trackScreen(screenName)
    }
}
