package com.torlanix.trace.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.torlanix.R
import com.torlanix.core.login.LoginStatusHelper

/**
 * The favourites tab. Interim form: the favourites list (GraphQL FavoriteListQuery) is not in the
 * build yet, so the tab shows its title and asks a logged-out member to log in.
 */
class TraceListTabFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_bar_tab_page, container, false).apply {
            ViewCompat.requireViewById<TextView>(this, R.id.bottom_bar_tab_page_title).setText(R.string.bottom_bar_favorite)
            ViewCompat.requireViewById<TextView>(this, R.id.bottom_bar_tab_page_content).setText(
                if (LoginStatusHelper.isLoggedIn()) R.string.favorite_list_interim else R.string.favorite_login_hint
            )
        }
}
