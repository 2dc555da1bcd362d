/*
 * A dialog that shows the page URL on the first line and the log entries below it. The whole text
 * is rebuilt whenever either LiveData changes. setLogSource must be called before the view is
 * created, because the sources are plain fields read only in onViewCreated.
 */
package com.torlanix.module.shoppingcart.v2.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData

/** The web cart's live debug log (god mode): the page's URL and the log entries, newest last. */
class ShoppingCartDebugFragment : DialogFragment() {
    private var log: LiveData<List<String>>? = null
    private var url: LiveData<String>? = null
    private var textView: TextView? = null

    fun setLogSource(log: LiveData<List<String>>, url: LiveData<String>) {
        this.log = log
        this.url = url
    }

    fun showDialog(fragmentManager: FragmentManager, tag: String) = show(fragmentManager, tag)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(requireContext()).apply { addView(TextView(context).also { textView = it }) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are tied to viewLifecycleOwner, so they go away with the view. LiveData hands
        // its current value to a new active observer, so the text appears without a change.
        log?.observe(viewLifecycleOwner) { refresh() }
        url?.observe(viewLifecycleOwner) { refresh() }
    }

    fun refresh() {
        // With URL "a" and log ["x", "y"], the text is "a\nx\ny". A missing URL leaves an empty
        // first line. Nothing happens while textView is null.
        textView?.text = (listOf(url?.value.orEmpty()) + log?.value.orEmpty()).joinToString("\n")
    }
}
