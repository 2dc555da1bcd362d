/*
 * Displays announcement text passed as a string argument, or the empty view when that argument is
 * missing or empty.
 */
package com.torlanix.notify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlanix.R
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.views.TorlanixEmptyView

class NotifyAnnounceFragment : RetrofitActionBarFragment() {
    lateinit var mTextView: TextView
    lateinit var mEmptyView: TorlanixEmptyView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing arguments Bundle or key gives null, which takes the empty-view branch below.
        val bundle: String? = arguments?.getString("com.torlanix.notify.announce.bundle")
        val view = inflater.inflate(R.layout.notify_announce_layout, null)
        mTextView = view.findViewById(R.id.notify_announcement_view)
        mEmptyView = view.findViewById(R.id.notify_announcement_empty_view)

        // The text view is filled only when there is text. Otherwise it keeps its layout text and
        // the empty view is shown instead.
        if (!bundle.isNullOrEmpty()) {
            mTextView.text = bundle
            mEmptyView.hide()
        } else {
            mEmptyView.visibility = View.VISIBLE
            mEmptyView.show()
        }
        return view
    }

    companion object
}
