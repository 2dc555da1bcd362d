package com.torlanix.notify

import android.os.Bundle
import com.torlanix.R
import com.torlanix.activity.NyBaseActionBarActivity
import com.torlanix.base.utils.navigator.FragmentNavigator

/**
 * The notification centre's screen: it holds NotifyTabFragment, whose arguments are this
 * activity's extras (com.torlanix.notifytab.tab names the tab to open). Its toolbar is tinted in the
 * theme colour as the app's other bars are.
 */
class NotifyTabActivity : NyBaseActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notify_tab_activity)
        setSupportActionBar(findViewById(R.id.notify_tab_toolbar))
        // On recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            FragmentNavigator.create()
                .setFragment(NotifyTabFragment().apply { arguments = intent.extras ?: Bundle() })
                .setContainerId(R.id.content_frame)
                .replace()
                .navigate(this)
        }
    }
}
